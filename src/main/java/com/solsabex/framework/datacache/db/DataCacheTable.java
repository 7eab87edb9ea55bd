/*
 * Stores one row per key in data_cache. put replaces any old row and stamps the current time, and
 * get returns the stored text unless it is older than the given age. Both methods are synchronized
 * on the table, so a get never runs between another thread's delete and insert in put.
 */
package com.solsabex.framework.datacache.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsabex.framework.database.BaseTable;

import java.util.List;

/**
 * Server answers kept by key (the request URL), with the time they were stored.
 */
public class DataCacheTable extends BaseTable<DataCacheTable.CacheItem> {

    public static class CacheItem {
        public String key;
        public String value;
        public long time;
    }

    public DataCacheTable(SQLiteOpenHelper helper) {
        super("data_cache", helper);
    }

    @Override
    public String getCreateSql() {
        // cache_key is UNIQUE, so a second insert for the same key would fail; put deletes first
        // for that reason.
        return "CREATE TABLE IF NOT EXISTS data_cache (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cache_key TEXT UNIQUE, cache_value TEXT, cache_time INTEGER)";
    }

    /**
     * @param maxAge milliseconds a stored answer stays valid; negative means it never expires
     * @return the stored answer, or null when none is stored or it is too old
     */
    public synchronized String get(String key, long maxAge) {
        List<CacheItem> items = query("cache_key=?", new String[]{key}, null);
        if (items == null || items.isEmpty()) {
            return null;
        }
        CacheItem item = items.get(0);
        // With maxAge 60000, a row stored 61 seconds ago gives null; with maxAge -1 it is returned
        // however old. maxAge 0 accepts only a row stored in the same millisecond.
        if (maxAge >= 0 && System.currentTimeMillis() - item.time > maxAge) {
            return null;
        }
        return item.value;
    }

    public synchronized void put(String key, String value) {
        CacheItem item = new CacheItem();
        item.key = key;
        item.value = value;
        item.time = System.currentTimeMillis();
        // Deleting before inserting keeps the unique key free, and the row gets a new _id each
        // time.
        delete("cache_key=?", new String[]{key});
        insert(item);
    }

    @Override
    public ContentValues toContentValues(CacheItem item) {
        ContentValues values = new ContentValues();
        values.put("cache_key", item.key);
        values.put("cache_value", item.value);
        values.put("cache_time", item.time);
        return values;
    }

    @Override
    public CacheItem fromCursor(Cursor cursor) {
        CacheItem item = new CacheItem();
        item.key = cursor.getString(cursor.getColumnIndexOrThrow("cache_key"));
        item.value = cursor.getString(cursor.getColumnIndexOrThrow("cache_value"));
        item.time = cursor.getLong(cursor.getColumnIndexOrThrow("cache_time"));
        return item;
    }
}
