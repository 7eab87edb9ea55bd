/*
 * Base adapter over a list the caller supplies. getCount treats a null list as empty, item ids are
 * the positions, and getView forwards each position with its item to the subclass's getItemView.
 */
package com.cyvorio.fs.widgets.dynamicview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a DynamicGridView: one view per item of a list, made by getItemView.
 */
public abstract class DynamicBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * The list is kept by reference, so later changes to the caller's list show on the next
     * getView. getItem throws on a null list or on a position out of range.
     */
    protected List<T> list;

    public DynamicBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public abstract View getItemView(int position, T item, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, getItem(position), convertView, parent);
    }
}
