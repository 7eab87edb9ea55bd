/*
 * Base for stored row objects, carrying the SQLite row id.
 */
package com.solsabex.framework.database;

public abstract class BaseItem {
    protected long rowId;

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }
}
