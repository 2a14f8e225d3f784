package com.seltelor.tv360;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import feeds.FeedServer;

/** Runs the app as the launcher does, its web served by the feed stand-in. */
class App {
	static final File FEEDS = new File(System.getProperty("feeds", "stubs/data"));

	/**
	 * After each test, lets the work that the app still runs in the background end and reach its
	 * screens, so that none of it lands in the next test.
	 */
	static class Settle extends ExternalResource {
		@Override
		protected void after() {
			long end = System.currentTimeMillis() + 20000;
			for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
				idle();
				quiet = working() ? 0 : quiet + 1;
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private static boolean working() {
			for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (thread.getKey() != Thread.currentThread() && (frame.getClassName().startsWith("com.seltelor.")
							|| frame.getClassName().startsWith("com.fedorvlasov."))) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/** Serves the folder through the feed stand-in for the length of each test. */
	static class Feeds extends Settle {
		private FeedServer server;

		@Override
		protected void before() throws Exception {
			server = serve(FEEDS);
		}

		@Override
		protected void after() {
			super.after();
			server.stop();
		}
	}

	static FeedServer serve(File folder) throws Exception {
		FeedServer server = new FeedServer(folder);
		server.useAsProxy();
		return server;
	}

	/** Gives the device a GPS fix at this point. */
	static void locate(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** A proxy that takes each connection, sends it the answer and then holds it, until closed. */
	static class Stall implements Closeable {
		private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		private final List<Socket> held = Collections.synchronizedList(new ArrayList<Socket>());
		private final Thread taker;

		Stall(final String answer) throws IOException {
			taker = new Thread(() -> {
				try {
					while (true) {
						Socket socket = server.accept();
						held.add(socket);
						socket.getOutputStream().write(answer.getBytes("UTF-8"));
					}
				} catch (IOException e) {
				}
			});
			taker.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		}

		@Override
		public void close() throws IOException {
			server.close();
			try {
				// A connection taken as the server closes is held before it is closed too.
				taker.join();
			} catch (InterruptedException e) {
			}
			synchronized (held) {
				for (Socket socket : held) {
					socket.close();
				}
			}
		}
	}

	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static Activity openTab(MainActivity main, int tab) {
		main.getTabHost().setCurrentTab(tab);
		return main.getCurrentActivity();
	}

	/** Opens the screen that the activity started last, which must be of the given class. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The user leaves the screen for a while and comes back to it. */
	static void leaveAndReturn(Activity screen) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
	}

	/** Lets the main looper run, as the clock goes on, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** True once no "Loading..." dialog is up. */
	static boolean loaded() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing();
	}

	/** The banner button shows a banner of its feed, and a tap opens that banner's link. */
	static void assertBanner(Activity screen, String... links) throws Exception {
		final ImageButton banner = (ImageButton) screen.findViewById(R.id.btnBanner);
		waitFor(() -> banner.getDrawable() != null);
		banner.performClick();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(Arrays.asList(links).contains(browser.getDataString()));
	}

	/** The view lies wholly on the laid-out screen. */
	static void assertOnScreen(View view) {
		idle();
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		DisplayMetrics screen = view.getResources().getDisplayMetrics();
		assertTrue(view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= screen.widthPixels
				&& view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= screen.heightPixels);
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog ? null : shadowOf(dialog).getMessage().toString();
	}
}
