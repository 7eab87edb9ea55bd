/*
 * Abstract RecyclerView holder that all three adapters here use for binding. The constructor
 * stores the adapter behavior and calls init. Each bindData call records the position and item,
 * then hands them to onBindData. Context and fragment lookups go through the behavior's
 * LifeCircleContext when a behavior is set, and fall back to the item view or the holder's own
 * fragment field when it is null.
 */
package com.cyvorio.fs.modules.messages.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.modules.messages.interfaces.AdapterBehavior;
import com.cyvorio.fs.modules.messages.interfaces.LifeCircleContext;

public abstract class BaseViewHolder<DataType> extends RecyclerView.ViewHolder {

    protected AdapterBehavior behavior;
    private BaseUIFragment fragment ;
    private int position;
    protected DataType data;

    public BaseViewHolder(AdapterBehavior behavior, View itemView) {
        super(itemView);
        this.behavior = behavior;
        // init runs inside this superclass constructor, before any subclass field initializers
        // have run, so subclass fields are not yet assigned here; views can be looked up through
        // findView.
        this.init();
    }

    /**
     * 在这里实现viewholder的初始化动作
     */
    protected abstract void init();

    public void bindData(int position, DataType data) {
        // Position and data are stored before onBindData is called, so subclasses may read the
        // data field during the callback.
        this.position = position;
        this.data = data;
        this.onBindData(position, data);
    }

    protected abstract void onBindData(int position, DataType data);

    protected Context getContext() {
        if (this.behavior != null) {
            return this.behavior.getLifeCircleContext().getContext();
        } else {
            return this.itemView.getContext();
        }
    }

    protected <V extends View> V findView(int id) {
        return this.itemView.findViewById(id);
    }

    protected BaseUIFragment getFragment() {
        if (this.behavior != null) {
            LifeCircleContext context = this.behavior.getLifeCircleContext();
            // Returns null when the behavior's context is some other LifeCircleContext and not a
            // fragment.
            return context instanceof BaseUIFragment ? (BaseUIFragment) context : null;
        } else {
            return this.fragment;
        }
    }
}
