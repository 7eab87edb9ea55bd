/*
 * Extends the table registry so that the cache and download tables are always registered before
 * any extra tables. A separate base-table version, kept in app preferences rather than in the
 * SQLite schema version, drives their migration. Construction registers tables through the
 * superclass, then compares the stored version with the one passed in and migrates inside one
 * transaction.
 */
package com.solsabex.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.db.DataCacheTable;
import com.solsabex.framework.download.db.DownloadTable;
import com.solsabex.framework.utils.AppPreferences;

public abstract class BaseDataBaseHelper extends DataBaseHelper {

    /**
     * Set when migration throws; it keeps the stored version unchanged so the next construction
     * retries.
     */
    private boolean mMigrateFailed;

    public BaseDataBaseHelper(Context context, String name,
                              int version, int baseTableVersion) {
        super(context, name, version);
        // 需要做表的升级的
        int lastBaseTableVersion = AppPreferences.getIntValue("BASE_TABLE_VERSION", 0);
        // Example: a stored 0 and a passed 2 run migrateTables(0, 2) and store 2 on success; a
        // later construction with 2 again skips migration.
        if (lastBaseTableVersion != baseTableVersion) {
            // 需要迁移
            migrateTables(lastBaseTableVersion, baseTableVersion);

            // 更新表升级记录
            if (!mMigrateFailed) {
                AppPreferences.setIntValue("BASE_TABLE_VERSION", baseTableVersion);
            }
        }
    }

    /**
     * 当前使用库的表的注册
     */
    public abstract void registerExtraTables(DataBaseHelper helper);

    /**
     * 版本迁移
     *
     * @param oldVersion 上一个版本
     * @param newVersion 当前版本
     */
    protected void onVersionChanged(int oldVersion, int newVersion) {
    }

    /**
     * 库的核心表的注册
     */
    @Override
    public final void registerTables(DataBaseHelper helper) {
        registerTable(DataCacheTable.class, new DataCacheTable(helper));
        registerTable(DownloadTable.class, new DownloadTable(helper));
        registerExtraTables(helper);
    }


    /**
     * 迁移操作
     */
    private void migrateTables(int oldVersion, int newVersion) {
        // Opening the writable database can itself run onCreate or onUpgrade before the base-table
        // migration below.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            return;
        }
        try {
            db.beginTransaction();
            // 核心表的迁移
            getTable(DataCacheTable.class).upgrade(db, oldVersion, newVersion);
            getTable(DownloadTable.class).upgrade(db, oldVersion, newVersion);
            // 其他表的迁移
            onVersionChanged(oldVersion, newVersion);

            // Reached only if every upgrade and onVersionChanged returned normally; otherwise
            // ending the transaction rolls back all of their changes.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            mMigrateFailed = true;
            LogUtil.e("", e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }

    }
}
