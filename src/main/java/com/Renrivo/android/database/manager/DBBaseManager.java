package com.Renrivo.android.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;

/**
 * The app's one database file, shared by every manager through one SQLiteOpenHelper.
 */
public abstract class DBBaseManager {
	private static final String DATABASE_NAME = "slitte.db";
	private static final int DATABASE_VERSION = 42;

	private static SQLiteOpenHelper helper = null;

	protected SQLiteDatabase database = null;

	public abstract void onCreateTable(SQLiteDatabase _database);

	public abstract void onUpgrade(SQLiteDatabase _database, int _oldVersion);

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper() {
			super(SlitteApp.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _database) {
			DBTabsManager.getInstance().onCreateTable(_database);
			DBTapp2UacGroupsManager.getInstance().onCreateTable(_database);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _database, int _oldVersion, int _newVersion) {
			DBTabsManager.getInstance().onUpgrade(_database, _oldVersion);
			DBTapp2UacGroupsManager.getInstance().onUpgrade(_database, _oldVersion);
		}
	}

	public void open() {
		if (database == null || !database.isOpen()) {
			if (helper == null)
				helper = new DatabaseHelper();
			database = helper.getWritableDatabase();
		}
	}

	/**
	 * Closes the shared database; the next open() of any manager opens it again.
	 */
	public void close() {
		if (helper != null)
			helper.close();
		helper = null;
		database = null;
	}

	/**
	 * _where comes with its "WHERE "; no ORDER BY when _orderBy is null; a limit of 0 means none.
	 */
	protected Cursor getDataset(String _table, String _columns, String _where,
			String _orderBy, boolean _ascending, int _limit) {
		Logger.enter();
		String sql = "SELECT " + _columns + " FROM " + _table + " " + _where;
		if (_orderBy != null)
			sql += " ORDER BY " + _orderBy + (_ascending ? " ASC" : " DESC");
		if (_limit > 0)
			return database.rawQuery(sql + " LIMIT ?", new String[] { String.valueOf(_limit) });
		return database.rawQuery(sql, null);
	}

	/**
	 * A null _where deletes every row.
	 */
	protected void del(String _table, String _where) {
		Logger.enter();
		open();
		database.delete(_table, _where, null);
	}
}
