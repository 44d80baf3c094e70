/*
 * Writes a long under a key in the default shared preferences; apply() saves it asynchronously.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {

	public static void setPreference(Context _context, String _key, long _value) {
		PreferenceManager.getDefaultSharedPreferences(_context).edit().putLong(_key, _value).apply();
	}
}
