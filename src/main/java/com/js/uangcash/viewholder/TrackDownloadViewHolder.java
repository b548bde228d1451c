/*
 * Finds the row's name text and logo image once, when the holder is created, so an adapter binding
 * a row can set tv_name and iv_logo directly without repeated lookups.
 */
package com.js.uangcash.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.js.uangcash.R;

/** A row of the download history. */
public class TrackDownloadViewHolder extends BaseViewHolder {
    public TextView tv_name;
    public ImageView iv_logo;

    public TrackDownloadViewHolder(View view) {
        super(view);
        tv_name = view.findViewById(R.id.tv_name);
        iv_logo = view.findViewById(R.id.iv_logo);
    }
}
