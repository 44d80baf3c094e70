package com.Renrivo.android.slitte;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

public class SlitteApp extends Application {
	private static Context context = null;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}

	/**
	 * True when the app runs as the TKWY app (preference PREF_TKWY, false when unset).
	 */
	public static boolean isTKWY() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_TKWY", false);
	}
}
