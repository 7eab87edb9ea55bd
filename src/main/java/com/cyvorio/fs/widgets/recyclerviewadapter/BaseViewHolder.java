package com.cyvorio.fs.widgets.recyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one row of a BaseQuickAdapter; subclasses look up their views in the constructor.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Subclasses need a constructor taking only the row View, because the adapter makes them by
     * reflection.
     */
    public BaseViewHolder(View view) {
        super(view);
    }
}
