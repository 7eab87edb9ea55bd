/*
 * ListView adapter that works with BaseViewHolder. getView inflates a row from the subclass's
 * layout for the item's view type, creates a holder through createViewHolder, parks it in the
 * view's tag, then binds the item at that position. The list given to the constructor is stored by
 * reference, so changes made to it appear after notifyDataSetChanged.
 */
package com.cyvorio.fs.modules.messages.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;

import java.util.List;

/**
 * 针对ListView做的抽象adapter
 */
public abstract class MyListBaseAdapter<T extends BaseViewHolder<DataType>, DataType> extends BaseAdapter implements AdapterBehavior<DataType> {

    private List<DataType> items;
    private LifeCircleContext context;

    public MyListBaseAdapter(LifeCircleContext context, List<DataType> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so ListView asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not stay with an item across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T holder = null;
        View itemView = null;
        if (convertView == null) {
            // Unless a subclass overrides getItemViewType, BaseAdapter returns 0 for every row, so
            // getItemLayout always receives 0.
            int layoutId = this.getItemLayout(this.getItemViewType(position));
            itemView = LayoutInflater.from(context.getContext()).inflate(layoutId, parent, false);
            holder = this.createViewHolder(itemView);
            // The tag is what lets a recycled convertView recover its holder in the else branch.
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            // Unchecked cast; a recycled view must have been built by this adapter so that its tag
            // is a T.
            holder = (T) itemView.getTag();
        }

        holder.bindData(position, items.get(position));
        return itemView;
    }

    protected abstract int getItemLayout(int viewType);

    public abstract T createViewHolder(View view);

    @Override
    public LifeCircleContext getLifeCircleContext() {
        return this.context;
    }

    @Override
    public List<DataType> getData() {
        return items;
    }
}
