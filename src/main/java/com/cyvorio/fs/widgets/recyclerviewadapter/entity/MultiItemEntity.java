package com.cyvorio.fs.widgets.recyclerviewadapter.entity;

/**
 * An item of a list that shows several kinds of rows; the kind picks the row's layout.
 */
public interface MultiItemEntity {
    /**
     * The value must be registered with addItemType and must not equal one of the adapter's fixed
     * view types.
     */
    int getItemType();
}
