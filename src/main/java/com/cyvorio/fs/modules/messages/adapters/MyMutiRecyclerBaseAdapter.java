/*
 * Declares an abstract RecyclerView adapter over BaseViewHolder that also implements
 * AdapterBehavior for its data type, and adds no members of its own.
 */
package com.cyvorio.fs.modules.messages.adapters;

import android.support.v7.widget.RecyclerView;

import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;

public abstract class MyMutiRecyclerBaseAdapter<DataType>
            extends RecyclerView.Adapter<BaseViewHolder> implements AdapterBehavior<DataType> {
}
