/*
 * Looks up the tile's name view once, when the holder is created, so binding code reads tv_name
 * without searching the view again.
 */
package com.js.uangcash.viewholder;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.js.uangcash.R;

/** A tag tile. */
public class ProOrderViewHolder extends BaseViewHolder {
    public TextView tv_name;

    public ProOrderViewHolder(View view) {
        super(view);
        tv_name = view.findViewById(R.id.tv_name);
    }
}
