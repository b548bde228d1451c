/*
 * Finds a product row's views by id once per holder. ListFragment builds it reflectively through
 * its View constructor, and ExposureHelper reads scm from it when a row has no exposure key tag.
 * Any view missing from the row's layout stays null.
 */
package com.js.uangcash.ui.rfast;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.js.uangcash.R;

/** A product row; scm is the exposure key of rows that set no exposure tag. */
public class ProductViewHolder extends BaseViewHolder {
    public TextView tv_name, tv_score, tv_btn, tv_introduction, tv_loan_time, tv_cost_rate,
            tv_max_amount, tv_pro_display_option, tv_ad_copy;
    public ImageView iv_logo, iv_promotion;
    /**
     * Null until a binder sets it; a row with neither a tag nor an scm is skipped by
     * ExposureHelper.
     */
    private String scm;

    public ProductViewHolder(View view) {
        super(view);
        tv_name = view.findViewById(R.id.tv_name);
        tv_score = view.findViewById(R.id.tv_score);
        tv_btn = view.findViewById(R.id.tv_btn);
        tv_introduction = view.findViewById(R.id.tv_introduction);
        tv_loan_time = view.findViewById(R.id.tv_loan_time);
        tv_cost_rate = view.findViewById(R.id.tv_cost_rate);
        tv_max_amount = view.findViewById(R.id.tv_max_amount);
        tv_pro_display_option = view.findViewById(R.id.tv_pro_display_option);
        tv_ad_copy = view.findViewById(R.id.tv_ad_copy);
        iv_logo = view.findViewById(R.id.iv_logo);
        iv_promotion = view.findViewById(R.id.iv_promotion);
    }

    public String getScm() {
        return scm;
    }

    public void setScm(String scm) {
        this.scm = scm;
    }
}
