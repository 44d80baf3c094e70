package com.Renrivo.android.slitte.network;

import com.Renrivo.android.helpers.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;

/**
 * Asks the PayBit system for the open orders of a device.
 */
public class PayBitSystemConnector {
	private static final int TIMEOUT_MS = 10000;

	/**
	 * GETs _url, which answers a JSON array of open orders. True when it holds at least one,
	 * false when it is empty or the request or its answer fails.
	 */
	public Boolean checkVisibilityOfOpenOrders(String _url) {
		Logger.enter();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(_url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e("PayBit system answered " + connection.getResponseCode());
				return false;
			}
			try (InputStream in = connection.getInputStream()) {
				return new JSONArray(new String(in.readAllBytes(), "UTF-8")).length() > 0;
			}
		} catch (Exception e) {
			Logger.e("Open orders check failed: " + e);
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
