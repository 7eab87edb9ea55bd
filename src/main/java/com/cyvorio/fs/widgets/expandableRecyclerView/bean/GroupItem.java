/*
 * Pairs one group value with its list of child items and an expanded flag that callers flip with
 * toggleExpanded.
 */
package com.cyvorio.fs.widgets.expandableRecyclerView.bean;

import java.util.List;

public class GroupItem<T,S>  extends BaseItem{

    private List<S> childItems;
    private T groupData;//这个意思是分组名称
    private boolean expanded = true;

    /**
     * The child list is stored by reference, and the expanded argument replaces the field's
     * default of true.
     */
    public GroupItem(T groupData, List<S> childItems,boolean expanded) {
        this.groupData = groupData;
        this.childItems = childItems;
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
    }

    public boolean hasChildren() {
        return getChildItems() != null && !getChildItems().isEmpty();
    }

    public List<S> getChildItems() {
        return childItems;
    }

    public T getGroupData() {
        return groupData;
    }
}
