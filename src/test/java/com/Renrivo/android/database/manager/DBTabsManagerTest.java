/*
 * Robolectric tests of DBTabsManager on the shared slitte.db. They cover the schema upgrade from
 * an older version, the fields that addTab and getTab carry, which tabs each getTabs variant
 * returns, the default tabs of a first run, and deletion. Expected behaviour is checked only
 * through the public calls, reading group mappings back through DBTapp2UacGroupsManager. The
 * static tab helper is also used by the TKWY tests.
 */
package com.Renrivo.android.database.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBTabsManagerTest {
	private final DBTabsManager tabs = DBTabsManager.getInstance();

	@After
	public void tearDown() {
		// close() sets the static helper to null, so the next test's open() builds a new
		// DatabaseHelper with that test's application context.
		tabs.close();
	}

	/**
	 * With no _groups the tab gets an empty list, which the replacement case below shows is stored
	 * as group 0.
	 */
	static Tab tab(String _name, boolean _display, int _tappTypeID, int _tappID, Integer... _groups) {
		Tab tab = new Tab();
		tab.setName(_name);
		tab.setDisplayed(_display);
		tab.setTappTypeID(_tappTypeID);
		tab.setTappID(_tappID);
		tab.setUACIDs(new ArrayList<Integer>(Arrays.asList(_groups)));
		return tab;
	}

	private static TreeSet<String> names(HashMap<String, Tab> _tabs) {
		return new TreeSet<String>(_tabs.keySet());
	}

	private static TreeSet<String> names(String... _names) {
		return new TreeSet<String>(Arrays.asList(_names));
	}

	@Test
	public void opensAnOlderDatabaseThroughTheUpgradeSteps() {
		// Seeds a nonzero timestamp so the final assertion can see that the upgrade reset it.
		PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext()).edit()
				.putLong("PREF_TAPP_TIMESTAMP", 77L).commit();
		// Builds a version-39 tabs table without the headline and tappid columns; version 39 is
		// below DATABASE_VERSION 42, so the next open runs onUpgrade with old version 39.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
				SlitteApp.getAppContext().getDatabasePath("slitte.db"), null);
		old.execSQL("CREATE TABLE tabs (name text, display integer, timestamp long, sortid integer, text text, url text, browser text, tapptypeid integer, hinttext text, icon text, rssdisplaytype integer, rssshowrssdate text, introtext text, tappimage text)");
		old.setVersion(39);
		old.close();

		Tab tab = tab("Home", true, 1, 9, 3);
		tab.setHeadline("Welcome");
		// This insert succeeds only if the upgrade added the missing columns and the group mapping
		// table.
		assertTrue(tabs.addTab(tab));

		Tab stored = tabs.getTab("Home");
		assertEquals("Welcome", stored.getHeadline());
		assertEquals(9, stored.getTappID());
		assertEquals(Arrays.asList(3), DBTapp2UacGroupsManager.getInstance().getUACIDs(9));
		// Expects the upgrade to have replaced the stored 77 with 0.
		assertEquals(0L, PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext())
				.getLong("PREF_TAPP_TIMESTAMP", -1L));
	}

	@Test
	public void addTabStoresEveryFieldAndReplacesATabOfTheSameName() {
		Tab tab = tab("Shop", true, 3, 12, 4, 5);
		tab.setTimestamp(1234L);
		tab.setSortId(7);
		tab.setText("Shop text");
		tab.setUrl("http://example.invalid/shop");
		tab.setBrowser("intern");
		tab.setHintText("hint");
		tab.setIcon("shop.png");
		tab.setRssDisplayType(2);
		tab.setShowRSSDate(false);
		tab.setIntroText("intro");
		tab.setTappImage("image.png");
		tab.setHeadline("headline");
		assertTrue(tabs.addTab(tab));

		Tab stored = tabs.getTab("Shop");
		assertTrue(stored.isDisplayed());
		assertEquals(1234L, stored.getTimestamp());
		assertEquals(7, stored.getSortId());
		assertEquals("Shop text", stored.getText());
		assertEquals("http://example.invalid/shop", stored.getUrl());
		assertEquals("intern", stored.getBrowser());
		assertEquals(3, stored.getTappTypeID());
		assertEquals("hint", stored.getHintText());
		assertEquals("shop.png", stored.getIcon());
		assertEquals(2, stored.getRssDisplayType());
		assertFalse(stored.getShowRSSDate());
		assertEquals("intro", stored.getIntroText());
		assertEquals("image.png", stored.getTappImage());
		assertEquals("headline", stored.getHeadline());
		assertEquals(12, stored.getTappID());
		assertEquals(new TreeSet<Integer>(Arrays.asList(4, 5)),
				new TreeSet<Integer>(DBTapp2UacGroupsManager.getInstance().getUACIDs(12)));

		// Same name, a new tappID and no groups: the row is expected to be overwritten, and tappID
		// 13 is expected to map to group 0.
		Tab replacement = tab("Shop", false, 3, 13);
		replacement.setText("new text");
		assertTrue(tabs.addTab(replacement));
		assertEquals("new text", tabs.getTab("Shop").getText());
		assertFalse(tabs.getTab("Shop").isDisplayed());
		assertEquals(Arrays.asList(0), DBTapp2UacGroupsManager.getInstance().getUACIDs(13));
	}

	@Test
	public void getTabFindsNamesWithQuotesAndReturnsNullForUnknownNames() {
		// Single and double quotes in the name check that the lookup handles quoting in its WHERE
		// clause.
		tabs.addTab(tab("Bob's \"tab\"", true, 1, 1));
		assertEquals("Bob's \"tab\"", tabs.getTab("Bob's \"tab\"").getName());
		assertNull(tabs.getTab("Bob"));
		// A null name is expected to give null rather than throw.
		assertNull(tabs.getTab(null));
	}

	@Test
	public void getTabsReturnsDisplayedTabsRssTabsAndTabsOfTheGivenGroups() {
		tabs.addTab(tab("Home", true, 1, 1));
		tabs.addTab(tab("News", true, 6, 2));
		tabs.addTab(tab("Hidden", false, 1, 3));
		tabs.addTab(tab("HiddenNews", false, 6, 4));
		// Without groups only displayed tabs are returned, so both hidden tabs are left out;
		// getTabs(true) is expected to keep only the displayed tab of type 6.
		assertEquals(names("Home", "News"), names(tabs.getTabs()));
		assertEquals(names("News"), names(tabs.getTabs(true)));

		tabs.addTab(tab("Staff", true, 1, 5, 1));
		tabs.addTab(tab("Boss", true, 1, 6, 2));
		tabs.addTab(tab("Both", true, 1, 7, 1, 2));
		ArrayList<Integer> staff = new ArrayList<Integer>(Arrays.asList(1));
		// The list is passed twice; after the second call staff must still be [1], so getTabs must
		// not add to its argument.
		tabs.getTabs(staff);
		HashMap<String, Tab> staffTabs = tabs.getTabs(staff);
		assertEquals(Arrays.asList(1), staff);
		// Home and News, which have no groups, still appear; Staff and Both match group 1, while
		// Boss, in group 2 only, stays out.
		assertEquals(names("Home", "News", "Staff", "Both"), names(staffTabs));
		assertEquals(new TreeSet<Integer>(Arrays.asList(1, 2)),
				new TreeSet<Integer>(staffTabs.get("Both").getUACIDs()));
		// The group query must not change what a later getTabs() without groups returns.
		assertEquals(names("Home", "News"), names(tabs.getTabs()));
	}

	@Test
	public void firstRunStoresTheDefaultTabsAndLaterRunsReadTheTable() {
		// With nothing added, the first read is expected to store the default tabs: Home and News
		// displayed, plus a hidden Settings tab.
		assertEquals(names("Home", "News"), names(tabs.getTabs()));
		Tab hidden = tabs.getTab("Settings");
		assertNotNull(hidden);
		assertFalse(hidden.isDisplayed());

		// After a deletion the table is read as it stands; the defaults are not expected to come
		// back.
		tabs.delete("Home");
		assertEquals(names("News"), names(tabs.getTabs()));
	}

	@Test
	public void deleteRemovesOneTabAndDeleteAllKeepsTheFixedAndRssTabs() {
		// tappID is the name's length, so Rooms and Home share tappID 4; every tab is put in group
		// 2.
		for (String name : new String[] { "Albums", "Rooms", "Scheduler", "Tables", "Ticker", "Home", "O'Brien" })
			tabs.addTab(tab(name, true, 1, name.length(), 2));
		tabs.addTab(tab("News", true, 6, 20));

		tabs.delete("O'Brien");
		assertNull(tabs.getTab("O'Brien"));
		assertNotNull(tabs.getTab("Home"));

		// deleteAll is expected to keep the six tabs checked below, including News of type 6, and
		// to remove the rest along with the group mappings checked at the end.
		tabs.deleteAll();
		assertNull(tabs.getTab("Home"));
		for (String name : new String[] { "Albums", "Rooms", "Scheduler", "Tables", "Ticker", "News" })
			assertNotNull(name, tabs.getTab(name));
		// Groups 0 and 2 covered every mapping this test made, so an empty result means none are
		// left.
		assertTrue(DBTapp2UacGroupsManager.getInstance().getTappIDs(new ArrayList<Integer>(Arrays.asList(0, 2))).isEmpty());
	}
}
