/*
 * Shared JUnit base that starts one ShopServer and routes the app's HTTP to it by setting the
 * proxy system properties. Before each test it restores that route and fakes a mounted SD card and
 * the device model. waitFor drains the main looper in a polling loop, so results that background
 * threads post back become visible to assertions. shop and loggedIn call the server directly to
 * set up or check data.
 */
package com.dradetor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dradetor.ui.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import shopserver.ShopServer;

/**
 * Runs the app against the shop server stand-in: every request of the app reaches it through the
 * proxy properties, as on a phone with its SD card and the model GT-I9300.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static ShopServer server;

	@BeforeClass
	public static void startServer() {
		// The static server outlives a single test class, so start(0) runs only for the first
		// class, and later classes reuse it through getPort().
		if (server == null) {
			server = ShopServer.start(0);
		}
		// the port is set before each test, by network(true)
		System.setProperty("http.proxyHost", "127.0.0.1");
	}

	@Before
	public void phone() throws IOException {
		network(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBuild.setModel("GT-I9300");
	}

	/** Points the app's HTTP at a closed port, as when the network drops, or back at the stand-in. */
	protected static void network(boolean up) throws IOException {
		int port = server.getPort();
		if (!up) {
			// Binding port 0 on loopback yields a free port, and try-with-resources closes it at
			// once. The proxy then points at a port with no listener, so the app's requests fail
			// to connect.
			try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				port = closed.getLocalPort();
			}
		}
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what background threads posted to the main thread until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Polls for up to 15 s in 20 ms steps. The looper is idled before each check, so a
		// condition that is already met passes without any sleep.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	protected static Intent waitForStarted() {
		// Waits until an activity start has been recorded and then consumes it. Use this rather
		// than nextStarted when the start happens inside a background callback.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		return nextStarted();
	}

	/** Asks the stand-in directly, as the shop's staff would. */
	protected static JSONObject shop(String pathAndQuery) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + "/android/" + pathAndQuery).openStream()) {
			// The \A delimiter makes Scanner return the whole body as one token, which is then
			// parsed as a JSON object. An empty body makes next() throw.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** Registers a user with the stand-in and logs the app in as that user. */
	protected static String loggedIn(String name) throws Exception {
		// Unlike the register test, this puts the name into the query without encoding it. Setting
		// the id on MyApplication then lets screens that check for a user skip the login step.
		String id = shop("and_register.php?userName=" + name + "&passWord=pw&format=1").getString("userid");
		((MyApplication) app()).setUserId(id);
		return id;
	}
}
