/*
 * Keeps a many-to-many table that links tapp ids to access-control group ids, with a unique index
 * on the pair. DBTabsManager writes links when a tab is saved and reads them both ways: getTappIDs
 * finds the tapps visible to a set of groups, and getUACIDs lists the groups of one tapp. One
 * shared instance is created lazily.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;

import java.util.ArrayList;

public class DBTapp2UacGroupsManager extends DBBaseManager {
	private static DBTapp2UacGroupsManager INSTANCE = null;

	public static final String TAB2UAC_TABLE = "tapp2uacgroups"; // TappId2Uac

	private static final String FIELD_TAPP_ID = "tappid";
	private static final String FIELD_UAC_GROUP_ID = "uacgroupid";

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TAB2UAC_TABLE + " (" + FIELD_TAPP_ID + " integer, "
			+ FIELD_UAC_GROUP_ID + " integer)";

	public static DBTapp2UacGroupsManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new DBTapp2UacGroupsManager();
		return INSTANCE;
	}

	public void clearInstance() {
		INSTANCE = null;
	}

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		Logger.enter();
		_database.execSQL(CREATE_TABLE);
		// Together with CONFLICT_REPLACE in insert, the pair index means adding the same tapp and
		// group twice leaves a single row.
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS "
				+ TAB2UAC_TABLE + "_INDEX ON " + TAB2UAC_TABLE + "("
				+ FIELD_TAPP_ID + "," + FIELD_UAC_GROUP_ID + ")");

	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		// Upgrading only creates the table and index if they are missing; existing rows are kept.
		onCreateTable(_database);

	}

	public void insert(int _tappID, int _uacgroupid) {
		Logger.enter();
		open();
		// Errors are printed and swallowed, and the method returns nothing, so callers cannot tell
		// whether the link was stored.
		if (database != null && database.isOpen()) {
			try {
				ContentValues cvRow = new ContentValues();
				cvRow.put(FIELD_TAPP_ID, _tappID);
				cvRow.put(FIELD_UAC_GROUP_ID, _uacgroupid);
				database.insertWithOnConflict(TAB2UAC_TABLE, null, cvRow,
						SQLiteDatabase.CONFLICT_REPLACE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public ArrayList<Integer> getUACIDs(int _tappId) {
		Logger.enter();
		ArrayList<Integer> retval = new ArrayList<Integer>();
		Cursor cursor = null;
		open();
		try {

			// Returns an empty list when the tapp has no links or the query fails.
			cursor = getDataset(TAB2UAC_TABLE, "*", "WHERE "
					+ FIELD_TAPP_ID + "=" + _tappId, null, true, 0);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int iCursorColumnIndex;

						if ((iCursorColumnIndex = cursor
								.getColumnIndex(FIELD_UAC_GROUP_ID)) != -1) {
							retval.add(cursor.getInt(iCursorColumnIndex));
						}

					} while (cursor.moveToNext());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return retval;
	}

	public ArrayList<Integer> getTappIDs(ArrayList<Integer> _uacIDs) {
		Logger.enter();
		ArrayList<Integer> retval = new ArrayList<Integer>();
		Cursor cursor = null;
		open();
		try {

			String uacSelection = "";
			// Example: group ids [5, 0] build "uacgroupid=5 OR uacgroupid=0".
			if (_uacIDs != null && _uacIDs.size() > 0) {
				for (int i = 0; i < _uacIDs.size(); i++) {
					String andOr = "";
					if (i > 0)
						andOr = " OR ";
					uacSelection = uacSelection
							+ andOr
							+ FIELD_UAC_GROUP_ID
							+ "="
							+ String.valueOf(_uacIDs.get(i));
				}
			}
			cursor = getDataset(TAB2UAC_TABLE, "*", "WHERE "
					+ uacSelection, null, true, 0);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						int iCursorColumnIndex;

						if ((iCursorColumnIndex = cursor
								.getColumnIndex(FIELD_TAPP_ID)) != -1) {
							retval.add(cursor.getInt(iCursorColumnIndex));
						}

					} while (cursor.moveToNext());
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return retval;
	}

	public void deleteAll() {
		// A null clause removes every link row.
		del(TAB2UAC_TABLE, null);
	}

}
