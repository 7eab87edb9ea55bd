/*
 * Holds a single lazily created manager that owns the current database helper and forwards table
 * change URIs to listeners. BaseTable uses this helper when a table has none of its own, and its
 * notifyTableChanged calls end in notifyListeners.
 */
package com.solsabex.framework.database;

import android.net.Uri;

import java.util.List;

/**
 * 数据库操作统一管理类
 */
public class DataBaseManager {

    private List<DataBaseListener> listeners;

    private DataBaseHelper helper;
    public static DataBaseManager instance = null;

    private DataBaseManager() {
    }

    public static DataBaseManager getInstance() {
        if (instance == null) {
            instance = new DataBaseManager();

        }
        return instance;
    }

    /**
     * Requires setHelper to have been called with a helper that registered this class.
     */
    public <T extends BaseTable<?>> T getTable(Class<T> cls) {
        return helper.getTable(cls);
    }

    public void setHelper(DataBaseHelper helper) {
        if (helper != null) {
            helper.close();
        }
        this.helper = helper;
    }

    public DataBaseHelper getHelper() {
        return helper;
    }

    public void notifyListeners(Uri uri) {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                DataBaseListener listener = listeners.get(i);
                listener.onDataChanged(uri);
            }
        }
    }
}
