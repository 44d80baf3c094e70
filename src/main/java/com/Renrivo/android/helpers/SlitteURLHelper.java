/*
 * Turns a URL template into a device-specific request URL, using the application context that
 * SlitteApp stores when it is created.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.provider.Settings;

import com.Renrivo.android.slitte.SlitteApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SlitteURLHelper {

	/**
	 * Replaces {APPID} by the app's package name and {DEVICEID} by the device's ANDROID_ID, each
	 * URL-encoded.
	 */
	public static String replaceURLParams(String _url) {
		Logger.enter();
		Context context = SlitteApp.getAppContext();
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		try {
			// Example: "device={DEVICEID}" with ANDROID_ID "dev 1" becomes "device=dev+1", because
			// URLEncoder encodes a space as '+'.
			return _url.replace("{APPID}", URLEncoder.encode(context.getPackageName(), "UTF-8"))
					.replace("{DEVICEID}", URLEncoder.encode(deviceId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
