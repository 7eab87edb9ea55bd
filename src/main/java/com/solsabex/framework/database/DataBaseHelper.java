/*
 * Keeps a registry of table objects keyed by their class and turns SQLiteOpenHelper's create and
 * upgrade callbacks into calls on every registered table. Subclasses fill the registry in
 * registerTables, which the constructor calls right after the superclass constructor.
 */
package com.solsabex.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Hashtable;

abstract public class DataBaseHelper extends SQLiteOpenHelper {
	/**
	 * 抽象函数
	 */
	abstract public void registerTables(DataBaseHelper helper);

	/**
	 * 存储表的hash表
	 */
	private Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>> tables = new Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>>();

	public DataBaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		// Runs before any subclass constructor body, so subclass fields are not yet set here; the
		// tables field is already initialised because it belongs to this class.
		registerTables(this);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		upgradeTables(db, oldVersion, newVersion);
	}

	public void registerTable(Class<? extends BaseTable<?>> tableclass,
			BaseTable<?> table) {
		tables.put(tableclass, table);
	}

	public Hashtable<Class<? extends BaseTable<?>>, BaseTable<?>> getTables() {
		return tables;
	}

	public <T extends BaseTable<?>> T getTable(Class<T> cls) {
		return (T) getTables().get(cls);
	}

	/**
	 * Hashtable iteration order is unspecified, so tables must not depend on each other's creation
	 * order; an empty create statement is skipped.
	 */
	private void createTables(SQLiteDatabase db) {
		if (tables != null) {
			for (Class<? extends BaseTable<?>> cls : tables.keySet()) {
				BaseTable<?> table = tables.get(cls);

				String sql = table.getCreateSql();
				if (TextUtils.isEmpty(sql) == false) {
					db.execSQL(sql);
				}
			}
		}
	}

	/**
	 * 子类可以复写实现
	 */
	public void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (tables != null) {
			for (Class<? extends BaseTable<?>> cls : tables.keySet()) {
				tables.get(cls).upgrade(db, oldVersion, newVersion);
			}
		}
	}
}
