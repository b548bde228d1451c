package com.js.uangcash.ui.fragment;

import com.chad.library.adapter.base.BaseViewHolder;

/** The lists of this package bind their rows with the row's view type too. */
public abstract class DataListFragment<D, T, VH extends BaseViewHolder> extends com.js.uangcash.ui.rfast.DataListFragment<D, T, VH> {

    protected abstract void onDisplayItem(T item, VH holder, int viewType);

    @Override
    protected void onDisplayItem(T item, VH holder) {
        onDisplayItem(item, holder, holder.getItemViewType());
    }
}
