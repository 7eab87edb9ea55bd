/*
 * Multi-type ListView adapter. Subclasses declare how many layout types exist and which type each
 * position has. getView then inflates the layout for that type, builds a matching holder, caches
 * it in the view tag and binds the row item. Every row also gets a click listener whose only
 * action is to report the click to VdsAgent.
 */
package com.cyvorio.fs.modules.messages.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 针对ListView做的抽象adapter，支持多种item类型
 */
public abstract class MyMutiCommBaseAdapter<DataType extends Object> extends BaseAdapter implements AdapterBehavior<DataType> {

    private List<DataType> items;
    private LifeCircleContext context;

    public MyMutiCommBaseAdapter(LifeCircleContext context, List<DataType> data) {
        this.items = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows; getData below also turns null into an empty list.
        return items == null ? 0 : items.size();
    }

    @Override
    public DataType getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView uses the value from getItemType as an index into its recycle bins, so every type
     * must lie between 0 and this count minus one.
     */
    protected abstract int getLayoutTypeCount();

    protected abstract int getItemType(int positon);

    @Override
    public int getViewTypeCount() {
        return getLayoutTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    /**
     * True inflates with the parent, which supplies the root's layout params without attaching the
     * view. False inflates with no parent, so the root's XML layout params are not applied.
     */
    protected boolean shouldAttachToRoot(int viewType){
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = null;
        View itemView = null;
        if (convertView == null) {
            int viewType = getItemViewType(position);
            int layoutId = getLayoutResId(viewType);
            if(shouldAttachToRoot(viewType)) {
                itemView = LayoutInflater.from(context.getContext()).inflate(layoutId, parent, false);
            }else{
                itemView = LayoutInflater.from(context.getContext()).inflate(layoutId,null);
            }
            // The holder class is chosen by view type; ListView only hands back convertViews of
            // the same type, so a cached holder matches its row.
            holder = this.createViewHolder(viewType, itemView);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (BaseViewHolder) itemView.getTag();
        }
        // A new listener replaces the old one on every bind, including recycled rows. Setting a
        // click listener also makes the row clickable, so the row consumes its own taps.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
            }
        });
        holder.bindData(position, items.get(position));
        return itemView;
    }

    public abstract BaseViewHolder createViewHolder(int viewType, View view);

    @Override
    public LifeCircleContext getLifeCircleContext() {
        return this.context;
    }

    @Override
    public List<DataType> getData() {
        // Returns a fresh empty list when no list was given, so adding to the result does not
        // change the adapter's rows.
        return items == null ? new ArrayList<DataType>(0) : items;
    }

    protected abstract int getLayoutResId(int viewType);


}
