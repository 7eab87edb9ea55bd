/*
 * RecyclerView adapter over a list of items. onCreateViewHolder inflates the subclass's layout for
 * the view type and wraps it with newViewHolder. onBindViewHolder hands the item at each position
 * to the holder's bindData. Subclasses supply only the layout for each view type and the concrete
 * holder class.
 */
package com.cyvorio.fs.modules.messages.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;

import java.util.List;

/**
 * 针对的是RecyclerView的公用adapter
 */
public abstract class MyRecyclerBaseAdapter<T extends BaseViewHolder<DataType>, DataType> extends RecyclerView.Adapter implements AdapterBehavior<DataType> {

    private LifeCircleContext context;
    private List<DataType> items;

    public MyRecyclerBaseAdapter(LifeCircleContext context, List<DataType> data){
        this.items = data;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The framework callbacks delegate to the public createItemViewHolder and
        // bindItemViewHolder, so subclasses can override those two to change how holders are
        // created or bound.
        return this.createItemViewHolder(parent, viewType);
    }

    public T createItemViewHolder(ViewGroup parent, int viewType) {
        int layoutId = this.getItemLayout(viewType);
        // Inflating against parent with attachToRoot false keeps the layout's root params;
        // RecyclerView attaches the item view itself later.
        View itemView = LayoutInflater.from(this.context.getContext()).inflate(layoutId, parent, false);
        return this.newViewHolder(itemView);
    }

    public abstract T newViewHolder(View itemView);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast; it holds because every holder this adapter sees comes from
        // newViewHolder.
        this.bindItemViewHolder((T) holder, position);
    }

    public void bindItemViewHolder(T holder, int position) {
        holder.bindData(position, items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Positions used as ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : items.size();
    }

    protected abstract int getItemLayout(int viewType);

    @Override
    public LifeCircleContext getLifeCircleContext() {
        return this.context;
    }

    @Override
    public List<DataType> getData() {
        return this.items;
    }
}
