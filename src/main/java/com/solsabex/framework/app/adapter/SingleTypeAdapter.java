/*
 * Keeps the items and reports count, item and id to the list view, while subclasses build the
 * rows; setData and setItems replace the whole list and refresh.
 */
package com.solsabex.framework.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over items of one type; subclasses make the item views in getView.
 */
public abstract class SingleTypeAdapter<T> extends BaseAdapter {

    protected Context context;
    protected Context mContext;
    private List<T> items = new ArrayList<T>();

    public SingleTypeAdapter(Context context) {
        this.context = context;
        this.mContext = context;
    }

    public void setData(List<T> data) {
        // A null list becomes empty so getCount gives 0; a given list is kept by reference, not
        // copied.
        items = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        setData(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items move.
        return position;
    }
}
