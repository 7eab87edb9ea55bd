/*
 * Maps IMProfile objects to and from rows of im_profile_table, keyed by the chat user name stored
 * in the easymob_username column. fromCursor and toContentValues convert between the row columns
 * and the object's fields, and findByUsername and save build on the BaseTable machinery. save
 * writes through SQLite replace, so storing a profile whose user name already exists overwrites
 * that row instead of adding a second one.
 */
package com.cyvorio.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.BaseTable;

import java.util.List;

public class IMProfileTable extends BaseTable<IMProfile> {

    public IMProfileTable(SQLiteOpenHelper sqlhelper) {
        super("im_profile_table", sqlhelper);
    }

    @Override
    public synchronized String getCreateSql() {
        // The user name is the primary key, so there is at most one row per user name; the other
        // three columns may hold null.
        return "CREATE TABLE IF NOT EXISTS im_profile_table" + "(easymob_username varchar primary key ,"
                + "userId varchar,nickname varchar,photoUrl varchar" + ")";
    }

    public synchronized IMProfile findByUsername(String username) {
        List<IMProfile> list = query("easymob_username=?", new String[]{username},
                null);
        // A missing row, or a null list from query, yields null, so callers must check the result.
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.upgrade(db, oldVersion, newVersion);
    }

    @Override
    public synchronized IMProfile fromCursor(Cursor cursor) {
        String easemobUsename = cursor.getString(cursor.getColumnIndexOrThrow("easymob_username"));
        String userId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
        String nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
        String photoUrl = cursor.getString(cursor.getColumnIndexOrThrow("photoUrl"));
        IMProfile imProfile = new IMProfile();
        imProfile.nickname = nickname;
        imProfile.userId = userId;
        // The key column easymob_username feeds the username field; the column and field names
        // differ.
        imProfile.username = easemobUsename;
        imProfile.photoUrl = photoUrl;
        return imProfile;
    }

    @Override
    public synchronized ContentValues toContentValues(IMProfile data) {
        ContentValues values = new ContentValues();
        values.put("easymob_username", data.username);
        values.put("userId", data.userId);
        values.put("nickname", data.nickname);
        values.put("photoUrl", data.photoUrl);
        return values;
    }

    @Override
    public int update(IMProfile uk, String where, String[] whereArgs) {
        int result = super.update(uk, where, whereArgs);
        // notifyTableChanged runs after each update, whatever number of rows the update reports.
        notifyTableChanged();
        return result;
    }

    public synchronized int save(IMProfile imProfile) {
        // Stays -1 when there is no database or the replace throws; otherwise it is the row id
        // returned by replace, narrowed to int.
        int result = -1;
        try {
            SQLiteDatabase db = getDatabase();
            if (db != null) {
                // replace removes any row with the same easymob_username before inserting, so save
                // serves for both first writes and overwrites.
                result = (int) db.replace(getTableName(), null, toContentValues(imProfile));
            }
        } catch (Exception e) {
            // The exception is logged under the table name and not rethrown; the caller sees only
            // the -1.
            LogUtil.e(getTableName(), e.getMessage());
        }
        return result;
    }
}
