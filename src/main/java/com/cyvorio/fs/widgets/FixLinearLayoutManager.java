/*
 * Extends LinearLayoutManager so that an IndexOutOfBoundsException thrown during the parent's
 * layout pass is caught and dropped. That layout pass stops early instead of throwing.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class FixLinearLayoutManager extends LinearLayoutManager {
    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // index errors during layout are swallowed instead of crashing
        }
    }
}
