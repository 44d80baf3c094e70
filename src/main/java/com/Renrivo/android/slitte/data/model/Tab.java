/*
 * Holds one tab as plain mutable fields, filled either one by one through the setters or all at
 * once from a JSON object whose keys match the tabs table's column names. Both paths start from
 * the field initializers: the JSON constructor passes each field's current value as the opt
 * fallback, so a missing key leaves that default in place. The access group IDs in UACIDs are
 * never read from JSON and start as an empty list.
 */
package com.Renrivo.android.slitte.data.model;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One tab ("tapp") of the app, as stored in the tabs table.
 */
public class Tab {
	private String name = null;
	private boolean displayed = false;
	private long timestamp = 0;
	private int sortId = 0;
	private String text = null;
	private String url = null;
	private String browser = null;
	private int tappTypeID = 0;
	private String hintText = null;
	private String icon = null;
	private int rssDisplayType = 0;
	private boolean showRSSDate = true; // the column's default is 1
	private String introText = null;
	private String tappImage = null;
	private String headline = null;
	private int tappID = 0;
	/**
	 * Starts empty rather than null, so a new tab or one built from JSON has no access groups
	 * until setUACIDs is called.
	 */
	private ArrayList<Integer> UACIDs = new ArrayList<Integer>();

	public Tab() {
	}

	/**
	 * Reads the keys named like the tabs table's columns; each is optional.
	 */
	public Tab(JSONObject _json) {
		// The fallback here is null, so a JSON object without "name" leaves the name null.
		name = _json.optString("name", name);
		displayed = _json.optBoolean("display", displayed);
		timestamp = _json.optLong("timestamp", timestamp);
		sortId = _json.optInt("sortid", sortId);
		text = _json.optString("text", text);
		url = _json.optString("url", url);
		browser = _json.optString("browser", browser);
		tappTypeID = _json.optInt("tapptypeid", tappTypeID);
		hintText = _json.optString("hinttext", hintText);
		icon = _json.optString("icon", icon);
		rssDisplayType = _json.optInt("rssdisplaytype", rssDisplayType);
		// Falls back to true, not false, when the key is absent, matching the initializer above.
		showRSSDate = _json.optBoolean("rssshowrssdate", showRSSDate);
		introText = _json.optString("introtext", introText);
		tappImage = _json.optString("tappimage", tappImage);
		headline = _json.optString("headline", headline);
		// A missing "tappid" leaves 0, the same value an unset tab has.
		tappID = _json.optInt("tappid", tappID);
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public void setDisplayed(boolean _displayed) {
		displayed = _displayed;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long _timestamp) {
		timestamp = _timestamp;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int _sortId) {
		sortId = _sortId;
	}

	public String getText() {
		return text;
	}

	public void setText(String _text) {
		text = _text;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String _url) {
		url = _url;
	}

	public String getBrowser() {
		return browser;
	}

	public void setBrowser(String _browser) {
		browser = _browser;
	}

	public int getTappTypeID() {
		return tappTypeID;
	}

	public void setTappTypeID(int _tappTypeID) {
		tappTypeID = _tappTypeID;
	}

	public String getHintText() {
		return hintText;
	}

	public void setHintText(String _hintText) {
		hintText = _hintText;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String _icon) {
		icon = _icon;
	}

	public int getRssDisplayType() {
		return rssDisplayType;
	}

	public void setRssDisplayType(int _rssDisplayType) {
		rssDisplayType = _rssDisplayType;
	}

	public boolean getShowRSSDate() {
		return showRSSDate;
	}

	public void setShowRSSDate(boolean _showRSSDate) {
		showRSSDate = _showRSSDate;
	}

	public String getIntroText() {
		return introText;
	}

	public void setIntroText(String _introText) {
		introText = _introText;
	}

	public String getTappImage() {
		return tappImage;
	}

	public void setTappImage(String _tappImage) {
		tappImage = _tappImage;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String _headline) {
		headline = _headline;
	}

	public int getTappID() {
		return tappID;
	}

	public void setTappID(int _tappID) {
		tappID = _tappID;
	}

	/**
	 * Returns the list itself, so changes the caller makes to it change this tab.
	 */
	public ArrayList<Integer> getUACIDs() {
		return UACIDs;
	}

	/**
	 * Keeps the given list, not a copy; later changes to the caller's list show through getUACIDs,
	 * and a null argument makes getUACIDs return null.
	 */
	public void setUACIDs(ArrayList<Integer> _UACIDs) {
		UACIDs = _UACIDs;
	}
}
