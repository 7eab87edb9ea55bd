/*
 * Base class for one SQLite table mapped to row objects of type T. Subclasses supply conversion to
 * ContentValues, construction from a Cursor and the CREATE statement, and the shared query, count,
 * insert, update and delete methods use them. Each operation resolves its database through
 * getDatabase, which prefers a helper given to the constructor and otherwise uses the helper held
 * by DataBaseManager. Errors are logged under the table name instead of thrown, and each method
 * signals failure through its return value. Change notifications go through DataBaseManager using
 * a URI built from the table name.
 */
package com.solsabex.framework.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solsabex.framework.clientlog.LogUtil;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public abstract class BaseTable<T> implements BaseColumns {
    private String tableName;
    /**
     * May be null; then the shared helper is looked up on every call.
     */
    private SQLiteOpenHelper mOpenHelper; // 这里允许在运行时指定db

    public BaseTable(String tableName, SQLiteOpenHelper helper) {
        this.tableName = tableName;
        mOpenHelper = helper;
    }

    public abstract ContentValues toContentValues(T t);

    public abstract T fromCursor(Cursor cursor);

    public abstract String getCreateSql();

    /**
     * Called by the helper's onUpgrade and by the base-table migration; the default leaves the
     * table unchanged.
     */
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 不做任何操作
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returns null when no database is available and an empty list when nothing matches. If
     * reading fails midway, the list holds the rows converted before the exception.
     */
    public List<T> query(String where, String[] params, String order) {
        Cursor cursor = null;
        List<T> objList = null;
        try {
            SQLiteDatabase db = getDatabase();
            if (db == null) {
                return null;
            }
            objList = new ArrayList<T>();
            // A null column list selects every column, so fromCursor can read any of them by name.
            cursor = db.query(getTableName(), null, where, params, null, null,
                    order);
            while (cursor.moveToNext()) {
                objList.add(fromCursor(cursor));
            }
            return objList;
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return objList;
    }


    public List<T> rawQuery(String sql) {
        Cursor cursor = null;
        List<T> objList = null;
        try {
            SQLiteDatabase db = getDatabase();
            if (db == null) {
                return null;
            }
            objList = new ArrayList<T>();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                objList.add(fromCursor(cursor));
            }
            return objList;
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return objList;
    }


    /**
     * Counts by fetching the matching rows and taking the cursor's row count; zero also stands for
     * no database or an error.
     */
    public int count(String where, String[] params) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getDatabase();
            if (db == null) {
                return 0;
            }
            cursor = db.query(getTableName(), null, where, params, null, null,
                    null);
            return cursor.getCount();
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }

    /**
     * Returns the new row id, or -1 when there is no database, conversion throws or SQLite rejects
     * the row.
     */
    public long insert(T t) {
        long ret = -1L;
        try {
            SQLiteDatabase db = getDatabase();
            if (db == null) {
                return ret;
            }
            ContentValues cv = toContentValues(t);
            ret = db.insert(getTableName(), null, cv);

        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        }
        return ret;
    }

    /**
     * All rows go in one transaction and are committed together. SQLiteDatabase.insert reports a
     * failed row by returning -1 rather than throwing, so such rows are skipped, while an
     * exception from toContentValues rolls back the whole batch.
     */
    public void insertAll(List<T> list) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
            return;
        }
        try {
            db.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                db.insert(getTableName(), null, toContentValues(list.get(i)));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A result of -1 means no database or an error, which is distinct from 0 rows matched; update
     * follows the same rule.
     */
    public int delete(String where, String[] params) {
        int count = -1;
        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                count = db.delete(getTableName(), where, params);
            }
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        }
        return count;
    }

    public int update(T t, String where, String[] params) {
        int count = -1;
        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                ContentValues cv = toContentValues(t);
                count = db.update(getTableName(), cv, where, params);
            }
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        }
        return count;
    }

    /**
     * Matches the requested type by class name. A missing column yields null for String, zero for
     * the numeric wrappers and the current time for Date; any other type yields null. Example:
     * Long.class with no such column returns 0L.
     */
    @SuppressLint("UseValueOf")
    public <T> T readColumn(Cursor cursor, String columnName, Class<T> clazz) {
        T t = null;
        int index = cursor.getColumnIndex(columnName);
        if (String.class.getName().equals(clazz.getName())) {
            if (index >= 0) {
                t = (T) cursor.getString(index);
            }
        } else if (Integer.class.getName().equals(clazz.getName())) {
            if (index >= 0) {
                t = (T) new Integer(cursor.getInt(index));
            } else {
                t = (T) new Integer(0);
            }
        } else if (Long.class.getName().equals(clazz.getName())) {
            if (index >= 0) {
                t = (T) new Long(cursor.getLong(index));
            } else {
                t = (T) new Long(0);
            }
        } else if (Float.class.getName().equals(clazz.getName())) {
            if (index >= 0) {
                t = (T) new Float(cursor.getFloat(index));
            } else {
                t = (T) new Float(0);
            }
        } else if (Double.class.getName().equals(clazz.getName())) {
            if (index >= 0) {
                t = (T) new Double(cursor.getDouble(index));
            } else {
                t = (T) new Double(0);
            }
        } else if (Date.class.getName().equals(clazz.getName())) {
            if (index >= 0) {
                t = (T) new Date(cursor.getLong(index));
            } else {
                t = (T) new Date(System.currentTimeMillis());
            }
        }
        return t;
    }

    /**
     * Opens the writable database on each call; returns null only when no helper is given here and
     * none is set in DataBaseManager.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        if (mOpenHelper != null) {
            db = mOpenHelper.getWritableDatabase();
        } else {
            SQLiteOpenHelper helper = DataBaseManager.getInstance().getHelper();
            db = helper == null ? null : helper.getWritableDatabase();
        }
        return db;
    }

    /**
     * The table name appears both in the authority suffix and in the path, so each table gets its
     * own URI.
     */
    public static Uri buildTableUri(String table) {
        Uri uri;
        uri = Uri.parse("content://com.solsabex.providers.update_" + table + "/"
                + table);
        return uri;
    }

    /**
     * Listeners receive the same URI that buildTableUri produces for this table name.
     */
    public void notifyTableChanged() {
        notifyUri(buildTableUri(getTableName()));
    }

    public void notifyUri(Uri uri) {
        DataBaseManager.getInstance().notifyListeners(uri);
    }

    public void execSql(String sql) {
        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                db.execSQL(sql);
            }
        } catch (Exception e) {
            LogUtil.e(getTableName(), e);
        }
    }

    /**
     * There is no IF EXISTS clause, so dropping an absent table fails and is only logged by
     * execSql.
     */
    public void dropTable() {
        execSql("DROP TABLE " + getTableName() + ";");
    }
}
