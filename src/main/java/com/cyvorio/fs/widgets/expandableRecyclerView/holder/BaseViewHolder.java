/*
 * Looks up, at construction, the one container view a row needs: child rows (view type 1) get
 * childContainer, group rows (view type 2) get groupContainer, and the other field stays null.
 */
package com.cyvorio.fs.widgets.expandableRecyclerView.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 这里增加了一个childContainer和groupContainer来表示二级和一级所在展示的地方
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup childContainer;//添加一级和二级的容器
    public ViewGroup groupContainer;//添加一级和二级的容器


    //构造函数
    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);

        switch (viewType) {
            case 1://二级
                // This runs inside the base constructor, before a subclass's own fields are
                // assigned, so the id getters must return values that do not depend on those
                // fields.
                childContainer = (ViewGroup) itemView.findViewById(getChildContainerId());
                break;
            case 2://一级
                groupContainer = (ViewGroup) itemView.findViewById(getGroupContainerId());
                break;
        }
    }

    //这里增加了一个childContainer和groupContainer来表示二级和一级所在展示的地方
    public abstract int getChildContainerId();
    public abstract int getGroupContainerId();
}
