/*
 * Declares a RecyclerView view holder whose protected constructor passes a null item view.
 */
package com.cyvorio.fs.modules.detail.viewholder;

import android.support.v7.widget.RecyclerView;

public class OralWorkDetailTopViewHolder extends RecyclerView.ViewHolder {
    protected OralWorkDetailTopViewHolder() {
        super(null);
    }
}
