/*
 * Maps ClassInfo objects to rows of HOME_CLASS_TABLE and back for the BaseTable base class.
 * getCreateSql defines the columns, and fromCursor and toContentValues convert one row in each
 * direction by column name. replaceAll swaps the whole table contents inside one transaction, and
 * update adds a notifyTableChanged call after the base update.
 */
package com.cyvorio.fs.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsabex.framework.database.BaseTable;
import com.cyvorio.fs.beans.ClassInfo;

import java.util.List;

/**
 * 班级数据库Table
 *
 */
public class  ClassTable extends BaseTable<ClassInfo> {

    public ClassTable(SQLiteOpenHelper helper) {
        super("HOME_CLASS_TABLE", helper);
    }

    /**
     * IF NOT EXISTS lets the statement run harmlessly against a database that already has the
     * table. _id is an INTEGER PRIMARY KEY, so SQLite fills it in for any row inserted without it.
     */
    @Override
    public String getCreateSql() {
        // The "type" column is read into and written from roleType.
        return "CREATE TABLE IF NOT EXISTS " + "HOME_CLASS_TABLE(_id integer primary key ,class_name varchar,class_id int,class_code int,sign_url varchar,teacher_count int,member_count int,type int)";
    }

    @Override
    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.upgrade(db, oldVersion, newVersion);

    }

    @Override
    public ClassInfo fromCursor(Cursor cursor) {
        // Columns are looked up by name, so their order in the query does not matter.
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of these
        // seven columns; _id is never read.
        ClassInfo classInfo = new ClassInfo();
        classInfo.classId = cursor.getInt(cursor
                .getColumnIndexOrThrow("class_id"));
        classInfo.className = cursor.getString(cursor
                .getColumnIndexOrThrow("class_name"));
        classInfo.classCode = cursor.getInt(cursor
                .getColumnIndexOrThrow("class_code"));
        classInfo.signUrl = cursor.getString(cursor
                .getColumnIndexOrThrow("sign_url"));
        classInfo.teacherCount = cursor.getInt(cursor
                .getColumnIndexOrThrow("teacher_count"));
        classInfo.memberCount = cursor.getInt(cursor
                .getColumnIndexOrThrow("member_count"));
        classInfo.roleType = cursor.getInt(cursor
                .getColumnIndexOrThrow("type"));

        return classInfo;
    }


    @Override
    public ContentValues toContentValues(ClassInfo classinfo) {
        // _id is left out, so each insert made from these values gets a fresh row id.
        ContentValues iv = new ContentValues();
        iv.put("class_id", classinfo.classId);
        iv.put("class_name", classinfo.className);
        iv.put("class_code", classinfo.classCode);
        iv.put("sign_url", classinfo.signUrl);
        iv.put("teacher_count", classinfo.teacherCount);
        iv.put("member_count", classinfo.memberCount);
        iv.put("type", classinfo.roleType);
        return iv;
    }

    public void replaceAll(List<ClassInfo> classlist) {
        // A null list leaves the table untouched, while an empty list still runs the delete with
        // no where clause.
        if (classlist != null) {
            try {
                // The delete and the inserts share one transaction. If either throws,
                // setTransactionSuccessful is skipped and endTransaction in finally rolls both
                // back, leaving the old rows in place; the exception is printed, not rethrown.
                getDatabase().beginTransaction();
                delete(null, null);
                insertAll(classlist);
                getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                getDatabase().endTransaction();
            }
        }
    }

    @Override
    public int update(ClassInfo classinfo, String whereClause, String[] whereArgs) {
        int result = super.update(classinfo, whereClause, whereArgs);
        notifyTableChanged();
        return result;
    }
}
