package com.Renrivo.android.helpers;

import android.util.Log;

import com.Renrivo.android.Slitte6438713521.BuildConfig;

public class Logger {
	private static final String TAG = "Slitte";

	/**
	 * Logs the name of the calling method, in debug builds only.
	 */
	public static void enter() {
		if (BuildConfig.DEBUG) {
			StackTraceElement caller = new Throwable().getStackTrace()[1];
			Log.d(TAG, caller.getClassName() + "." + caller.getMethodName());
		}
	}

	public static void e(String _message) {
		Log.e(TAG, _message);
	}
}
