/*
 * Starts the PayBit server from stubs/ once per class, as a child JVM on a free local port, and
 * checks how its answer decides the display flag that addTab stores for tappID 4451. Each test
 * writes the orders file, which the server reads anew for every request, and sets PREF_TKWY where
 * the TKWY path is needed. setUp fixes ANDROID_ID, which the URL template sends as the device
 * parameter.
 */
package com.Renrivo.android.database.manager;

import static com.Renrivo.android.database.manager.DBTabsManagerTest.tab;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.provider.Settings;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * addTab(tab, true) on a TKWY app against the PayBit stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class DBTabsManagerTkwyTest {
	private static Process payBit;
	private static Path orders;
	private static String url;
	private final DBTabsManager tabs = DBTabsManager.getInstance();

	@BeforeClass
	public static void startPayBit() throws Exception {
		int port;
		// Port 0 lets the OS pick a free port; the socket is closed before the server binds that
		// port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		orders = Files.createTempFile("orders", ".txt");
		payBit = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PayBitServer.java",
				String.valueOf(port), orders.toString()).inheritIO().start();
		// The server reads only the device parameter; the app parameter is ignored.
		url = "http://127.0.0.1:" + port + "/openorders?app={APPID}&device={DEVICEID}";
		// Polls every 200 ms for up to 60 s until the port accepts a connection, and rethrows at
		// once if the server process has died.
		for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !payBit.isAlive())
					throw e;
			}
		}
	}

	@AfterClass
	public static void stopPayBit() throws Exception {
		payBit.destroy();
		Files.delete(orders);
	}

	@Before
	public void setUp() {
		// The space in "dev 1" makes the request carry it URL-encoded; the server decodes it
		// before matching.
		Settings.Secure.putString(SlitteApp.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID, "dev 1");
	}

	@After
	public void tearDown() {
		tabs.close();
	}

	private static void setTKWY() {
		PreferenceManager.getDefaultSharedPreferences(SlitteApp.getAppContext()).edit()
				.putBoolean("PREF_TKWY", true).commit();
	}

	/**
	 * Reads the flag back from the table, since the manager may store a value other than the one
	 * on the tab.
	 */
	private boolean storedDisplay(Tab _tab, boolean _checkDisplayFlag) {
		assertTrue(tabs.addTab(_tab, _checkDisplayFlag));
		return tabs.getTab(_tab.getName()).isDisplayed();
	}

	private static Tab tapps4451(String _name, boolean _display, String _url) {
		Tab tab = tab(_name, _display, 1, 4451);
		tab.setUrl(_url);
		return tab;
	}

	@Test
	public void openOrdersOfThisDeviceDecideTheDisplayFlag() throws Exception {
		setTKWY();
		// Only A1 is open for dev 1, so the answer holds one order and the stored flag is true
		// although the tab said false.
		Files.write(orders, "A1,dev 1,open\nA2,dev 2,open\n".getBytes());
		assertTrue(storedDisplay(tapps4451("tapps4451", false, url), true));

		// With A1 closed, dev 2's open order is not returned for dev 1, so the array is empty and
		// the flag is false although the tab said true.
		Files.write(orders, "A1,dev 1,closed\nA2,dev 2,open\n".getBytes());
		assertFalse(storedDisplay(tapps4451("Tapps4451", true, url), true));
		Files.write(orders, new byte[0]);
		assertFalse(storedDisplay(tapps4451("Tapps4451", true, url), true));
	}

	@Test
	public void otherCallsKeepTheTabsOwnFlag() throws Exception {
		// PREF_TKWY is not set yet, so the open order does not change the tab's false flag.
		Files.write(orders, "A1,dev 1,open\n".getBytes());
		assertFalse(storedDisplay(tapps4451("Tapps4451", false, url), true));

		setTKWY();
		// With _checkDisplayFlag false the tab's own flag is kept even for a TKWY app.
		assertFalse(storedDisplay(tapps4451("Tapps4451", false, url), false));
		// Same tappID and an open order, but the name is Shop: the flag stays false, so the check
		// is tied to the name, which the first test shows is matched regardless of case.
		assertFalse(storedDisplay(tapps4451("Shop", false, url), true));
	}

	@Test
	public void aFailedRequestHidesTheTab() throws Exception {
		setTKWY();
		// An unknown path gets 404 from the server and port 1 refuses the connection; both are
		// expected to hide the tab.
		assertFalse(storedDisplay(tapps4451("Tapps4451", true, url.replace("/openorders", "/missing")), true));
		assertFalse(storedDisplay(tapps4451("Tapps4451", true, "http://127.0.0.1:1/openorders"), true));
	}
}
