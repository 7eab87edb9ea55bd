package com.solsabex.framework.database;

import android.net.Uri;

/**
 * 数据库表操作监听类
 */
public interface DataBaseListener {
    /**
     * 数据发生变化时会回调此方法
     * @param uri 变化的表对应的Uri
     */
    void onDataChanged(Uri uri);

}
