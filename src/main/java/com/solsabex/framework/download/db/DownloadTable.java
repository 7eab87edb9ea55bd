/*
 * Keeps one row per finished url in the SQLite table "download", mapping items to and from rows
 * through BaseTable's query, insert and delete. save replaces any existing row for the same url,
 * which keeps the UNIQUE url column satisfied, and findPath reads the stored path back.
 */
package com.solsabex.framework.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsabex.framework.database.BaseTable;

import java.util.List;

/**
 * Finished downloads: the address and the file it was saved to.
 */
public class DownloadTable extends BaseTable<DownloadTable.DownloadItem> {

    public static class DownloadItem {
        public String url;
        public String path;
        public long size;
    }

    public DownloadTable(SQLiteOpenHelper helper) {
        super("download", helper);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS download (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "url TEXT UNIQUE, path TEXT, size INTEGER)";
    }

    /** The saved file's path for the url, or null. */
    public synchronized String findPath(String url) {
        // The unique url column lets at most one row match; a null or empty result gives null.
        List<DownloadItem> items = query("url=?", new String[]{url}, null);
        return items == null || items.isEmpty() ? null : items.get(0).path;
    }

    public synchronized void save(DownloadItem item) {
        // Deleting first lets a repeat download of a url replace its row instead of breaking the
        // UNIQUE constraint; synchronized keeps the delete and insert together against other
        // findPath and save calls on this object.
        delete("url=?", new String[]{item.url});
        insert(item);
    }

    @Override
    public ContentValues toContentValues(DownloadItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.url);
        values.put("path", item.path);
        values.put("size", item.size);
        return values;
    }

    @Override
    public DownloadItem fromCursor(Cursor cursor) {
        DownloadItem item = new DownloadItem();
        item.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        item.path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        item.size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        return item;
    }
}
