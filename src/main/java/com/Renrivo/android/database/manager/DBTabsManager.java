/*
 * Stores tab definitions in the SQLite "tabs" table, one row per unique name, and links each tab's
 * tappid to access groups through DBTapp2UacGroupsManager. Reads turn rows into Tab objects with
 * fillTabWithCursor. getTabs first asks the link table which tappids belong to the caller's groups
 * plus group 0, then loads the displayed rows for those ids. If no displayed row exists and the
 * RSS-only filter is off, tabs are seeded from the taborder JSON resource and written back through
 * addTab. Writes replace any row with the same name and then record the group links.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBTabsManager extends DBBaseManager {
	private static DBTabsManager INSTANCE = null;

	public static final String TAB_TABLE = "tabs";
	/**
	 * rssshowrssdate defaults to 1, so a row stored without that value is read back by
	 * fillTabWithCursor as showing the date.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TAB_TABLE
			+ " (name text, display integer, timestamp long, sortid integer, text text, url text, browser text, tapptypeid integer, hinttext text, icon text, rssdisplaytype integer, rssshowrssdate integer default 1, introtext text, tappimage text,  headline text, tappid integer)";

	@Override
	public void onCreateTable(SQLiteDatabase _database) {
		Logger.enter();
		_database.execSQL(CREATE_TABLE);
		// The unique index on name is what makes insertWithOnConflict with CONFLICT_REPLACE in
		// addTab overwrite an existing tab of the same name instead of adding a second row.
		_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + TAB_TABLE
				+ "_INDEX ON " + TAB_TABLE + "(name)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase _database, int _oldVersion) {
		Logger.enter();

		// This runs before the version checks, so it happens on every upgrade whatever the old
		// version was.
		Preferences.setPreference(SlitteApp.getAppContext(),
				"PREF_TAPP_TIMESTAMP", 0L);

		// The steps add up: a database at version 37 gets all five columns, while one at version
		// 41 only gets tappid.
		if (_oldVersion < 38) {
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD rssshowrssdate text");
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD introtext text");
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD tappimage text");
		}
		if (_oldVersion < 40) {
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD headline text");
		}
		if (_oldVersion < 42) {
			_database.execSQL("ALTER TABLE " + TAB_TABLE
					+ " ADD tappid integer");
		}

	}

	/**
	 * One shared instance is created lazily; clearInstance drops it so the next call builds a new
	 * manager.
	 */
	public static DBTabsManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new DBTabsManager();
		return INSTANCE;
	}

	public void clearInstance() {
		INSTANCE = null;
	}

	@Override
	public void close() {
		super.close();
	}

	public Tab getTab(String _strTabName) {
		Logger.enter();
		Cursor cursor = null;
		open();
		try {
			// String.valueOf turns a null name into the text "null", so a null argument looks up a
			// tab literally named "null" rather than failing.
			cursor = getDataset(TAB_TABLE, "*",
					"WHERE name=" + DatabaseUtils.sqlEscapeString(String.valueOf(_strTabName)), null, false, 1);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Tab retval = fillTabWithCursor(cursor);
					cursor.close();
					return retval;
				} else {
					cursor.close();
					return null;
				}
			} else {
				Logger.e("Cursor == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached only when the cursor is null or an exception was caught; a missing row returns
		// null earlier without this log.
		Logger.e("Fehler beim Abrufen des Tabs \"" + _strTabName + "\"!");
		return null;
	}

	public HashMap<String, Tab> getTabs(boolean _bOnlyRSSTabs) {
		return getTabs(_bOnlyRSSTabs, null);
	}

	public HashMap<String, Tab> getTabs(boolean _bOnlyRSSTabs,
			ArrayList<Integer> _uacgroups) {
		Logger.enter();
		Cursor cursor = null;
		HashMap<String, Tab> hmTabs = new HashMap<String, Tab>();
		open();
		try {
			if (_uacgroups == null)
				_uacgroups = new ArrayList<Integer>();
			else // a copy, so that the caller's list stays as it is
				_uacgroups = new ArrayList<Integer>(_uacgroups);

			_uacgroups.add(0); // add default to select TAB with no UAC groups
								// assigned

			ArrayList<Integer> tappIds = DBTapp2UacGroupsManager.getInstance()
					.getTappIDs(_uacgroups);

			String tappselection = "";

			// Example: tappIds [3, 7] give " AND ( tappid=3 OR  tappid=7)". When the link table
			// yields no ids, no tappid filter is added and every displayed tab is returned.
			if (tappIds != null && tappIds.size() > 0) {
				tappselection = tappselection + " AND (";

				for (int i = 0; i < tappIds.size(); i++) {
					// Select all required TappId's to display
					String andOr = "";
					if (i > 0)
						andOr = " OR ";

					tappselection = tappselection + andOr + " tappid="
							+ String.valueOf(tappIds.get(i));

				}

				tappselection = tappselection + ")";
			}

			if (_bOnlyRSSTabs) // Only RSS Tabs allowed
			{
				cursor = getDataset(TAB_TABLE, "*", "WHERE display=1 AND tapptypeid=6" + tappselection, "sortid", true, 0);
			} else {
				cursor = getDataset(TAB_TABLE, "*", "WHERE display=1" + tappselection, "sortid", true, 0);
			}
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						Tab tab = fillTabWithCursor(cursor);
						// Each tab costs one more query to load its own group list.
						tab.setUACIDs(DBTapp2UacGroupsManager.getInstance().getUACIDs(tab.getTappID()));
						// The map is keyed by name, and a HashMap keeps no order, so the sortid
						// ordering of the query is not kept in the result.
						hmTabs.put(tab.getName(), tab);
					} while (cursor.moveToNext());
				} else if (!_bOnlyRSSTabs) {
					// If there are no saved tabs, read the tab informations from the
					// taborder resource and store them

					String strJSONTabs = SlitteApp.getAppContext().getString(
							R.string.taborder);

					JSONObject jsonTabs;
					try {
						jsonTabs = new JSONObject(strJSONTabs);
						JSONArray jsonArrayTabs = jsonTabs.getJSONArray("Tab");

						for (int i = 0; i < jsonArrayTabs.length(); i++) {
							Tab tab = new Tab(jsonArrayTabs.getJSONObject(i));
							// Every parsed tab is stored, but only displayed ones are returned;
							// addTab runs here with CheckDisplayFlag false, so the stored display
							// flag comes from the resource.
							if (tab.isDisplayed()) {
								hmTabs.put(tab.getName(), tab);
							}
							addTab(tab);
						}
					} catch (JSONException e) {
						// A malformed resource still returns the map, holding whatever tabs were
						// parsed before the error.
						e.printStackTrace();
					}
				}
				// An empty RSS-only result returns an empty map; null is returned only when the
				// cursor is null or an exception was caught.
				cursor.close();
				return hmTabs;
			} else {
				Logger.e("Cursor == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Logger.e("Fehler beim Abrufen der Tabs!");
		return null;
	}

	public HashMap<String, Tab> getTabs() {
		return getTabs(false, null);
	}

	public HashMap<String, Tab> getTabs(ArrayList<Integer> _uacGroups) {
		return getTabs(false, _uacGroups);
	}

	public boolean addTab(Tab _tab) {
		return addTab(_tab, false);
	}

	public boolean addTab(Tab _tab, boolean CheckDisplayFlag) {
		Logger.enter();
		open();
		ContentValues cvTab = new ContentValues();
		cvTab.put("name", _tab.getName());
		
		// For the "Tapps4451" tab on TKWY, visibility may be taken from the open orders check
		if (SlitteApp.isTKWY()) {
			
			if (_tab.getName() != null && _tab.getUrl() != null && _tab.getName().equalsIgnoreCase("Tapps4451")) {
				// The URL placeholders are filled in before the open-orders check, and its result
				// is stored as the display value in place of the tab's own flag.
				if (CheckDisplayFlag) {
					PayBitSystemConnector paybitConnector = new PayBitSystemConnector();
					String url = SlitteURLHelper.replaceURLParams(_tab.getUrl());
					cvTab.put("display", paybitConnector.checkVisibilityOfOpenOrders(url));
						
				}
				else {
					cvTab.put("display", _tab.isDisplayed());
					
				}
				
			}
			else {
				cvTab.put("display", _tab.isDisplayed());
				
			}
		}
		else {
			cvTab.put("display", _tab.isDisplayed());
		}
		
		// Because the replace removes the old row, a tab passed in without a positive timestamp
		// does not keep the timestamp of the row it overwrites.
		if (_tab.getTimestamp() > 0) {
			cvTab.put("timestamp", _tab.getTimestamp());
		}
		cvTab.put("sortid", _tab.getSortId());
		cvTab.put("text", _tab.getText());
		cvTab.put("url", _tab.getUrl());
		cvTab.put("browser", _tab.getBrowser());
		cvTab.put("icon", _tab.getIcon());
		cvTab.put("tapptypeid", _tab.getTappTypeID());
		cvTab.put("hinttext", _tab.getHintText());
		cvTab.put("rssdisplaytype", _tab.getRssDisplayType());
		cvTab.put("rssshowrssdate", _tab.getShowRSSDate() ? 1 : 0);
		cvTab.put("introtext", _tab.getIntroText());
		cvTab.put("tappimage", _tab.getTappImage());
		cvTab.put("headline", _tab.getHeadline());
		cvTab.put("tappid", _tab.getTappID());

		// Group links are written only after the tab row was stored. A tab without groups is
		// linked to group 0, and getTabs always adds group 0 to its query, so such a tab is
		// visible to every caller.
		if (database != null && database.isOpen()
				&& database.insertWithOnConflict(TAB_TABLE, null, cvTab,
						SQLiteDatabase.CONFLICT_REPLACE) != -1)
			if (_tab.getUACIDs() != null && _tab.getUACIDs().size() > 0) {
				for (Integer uacgroupId : _tab.getUACIDs()) {
					DBTapp2UacGroupsManager.getInstance().insert(
							_tab.getTappID(), uacgroupId);
				}

			} else {
				DBTapp2UacGroupsManager.getInstance().insert(_tab.getTappID(),
						0);

			}

		else {
			// Returns false when the database is not open or the insert reported -1; no links are
			// written then.
			Logger.e("Fehler beim Hinzufuegen des Tabs!");
			return false;
		}

		return true;
	}

	public void delete(String _name) {
		// The name is escaped before it goes into the clause; the tab's group links are left in
		// place.
		del(TAB_TABLE, " name=" + DatabaseUtils.sqlEscapeString(String.valueOf(_name)));
	}

	public void deleteAll() {
		// Ereignisplaner & RSS-Feeds
		del(TAB_TABLE,
				" name!='Albums' AND name!='Rooms' AND name!='Scheduler' AND name!='Tables' AND name!='Ticker' AND tapptypeid!=6");
		DBTapp2UacGroupsManager.getInstance().deleteAll();
	}

	/**
	 * Each column is read only if the cursor has it, so a narrower projection leaves those Tab
	 * fields at their defaults. display counts as true for any value above 0, but rssshowrssdate
	 * only for exactly 1.
	 */
	public Tab fillTabWithCursor(Cursor _cursor) {
		Tab tab = new Tab();
		int iCursorColumnIndex;
		if ((iCursorColumnIndex = _cursor.getColumnIndex("name")) != -1)
			tab.setName(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("display")) != -1)
			tab.setDisplayed(_cursor.getInt(iCursorColumnIndex) > 0);
		if ((iCursorColumnIndex = _cursor.getColumnIndex("timestamp")) != -1)
			tab.setTimestamp(_cursor.getLong(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("sortid")) != -1)
			tab.setSortId(_cursor.getInt(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("text")) != -1)
			tab.setText(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("url")) != -1)
			tab.setUrl(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("icon")) != -1)
			tab.setIcon(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("browser")) != -1)
			tab.setBrowser(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("tapptypeid")) != -1)
			tab.setTappTypeID(_cursor.getInt(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("hinttext")) != -1)
			tab.setHintText(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("rssdisplaytype")) != -1)
			tab.setRssDisplayType(_cursor.getInt(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("rssshowrssdate")) != -1)
			tab.setShowRSSDate(_cursor.getInt(iCursorColumnIndex) == 1);
		if ((iCursorColumnIndex = _cursor.getColumnIndex("introtext")) != -1)
			tab.setIntroText(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("tappimage")) != -1)
			tab.setTappImage(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("headline")) != -1)
			tab.setHeadline(_cursor.getString(iCursorColumnIndex));
		if ((iCursorColumnIndex = _cursor.getColumnIndex("tappid")) != -1)
			tab.setTappID(_cursor.getInt(iCursorColumnIndex));

		return tab;
	}
}
