/*
 * Runs the app under Robolectric against web answers that fail: every feed missing, feeds that
 * stall after their first bytes, and a banner whose download is not a picture. Each test checks
 * that the screens put up an alert or leave things as they were instead of crashing. The Settle
 * rule lets leftover background work end before the next test.
 */
package com.seltelor.tv360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.MapView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import feeds.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class FeedFailureTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public App.Settle settle = new App.Settle();

	// Every feed answers 404: the Weather, Map and Rerun tabs each say so and show nothing.
	@Test
	public void feedsThatFailGiveAnAlertAndNoRows() throws Exception {
		// Serving the empty temporary folder leaves every feed without a file, so each request
		// fails.
		FeedServer server = App.serve(folder.getRoot());
		try {
			MainActivity main = App.start();
			// Pairs of tab index and the view whose rows are counted: a list layout on tabs 1 and
			// 4, the map on tab 2.
			int[][] tabs = { { 1, R.id.linearItem }, { 2, R.id.mapview }, { 4, R.id.linearItem } };
			for (int[] tab : tabs) {
				// Only an alert newer than this one counts, and App.alert ignores progress
				// dialogs, so a Loading... dialog cannot end the wait.
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				View list = App.openTab(main, tab[0]).findViewById(tab[1]);
				App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && App.alert() != null);
				assertEquals(0, list instanceof MapView ? ((MapView) list).getOverlays().size()
						: ((ViewGroup) list).getChildCount());
			}
		} finally {
			server.stop();
		}
	}

	// The feeds answer, then send nothing more: the forecasts and the warnings give up and say so.
	@Test
	public void feedsThatStallGiveAnAlert() throws Exception {
		// The header promises 1000 bytes but only five follow, so a reader blocks until it times
		// out; closing the Stall afterwards releases the held sockets.
		try (App.Stall stall = new App.Stall("HTTP/1.0 200 OK\r\nContent-Length: 1000\r\n\r\n<rss>")) {
			for (Class<? extends Activity> screen : Arrays.asList(Weather.class, Warning.class)) {
				AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
				Robolectric.buildActivity(screen).setup();
				App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && App.alert() != null);
			}
		}
	}

	// A banner that is no picture leaves the button as it was, and nothing crashes.
	@Test
	public void aBannerThatIsNoPictureIsLeftOut() throws Exception {
		File feed = new File(folder.getRoot(), "www.news-portal.example/tv360/rss/banner/android/rerun_banner.xml");
		feed.getParentFile().mkdirs();
		// The image address points at this very feed, so the banner download returns XML rather
		// than picture data.
		Files.write(feed.toPath(), ("<rss><channel><item><image>http://www.news-portal.example/tv360/rss/banner/android/rerun_banner.xml"
				+ "</image><link>http://www.news-portal.example/promo/rerun1.html</link></item></channel></rss>").getBytes("UTF-8"));
		final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		// Collects exceptions thrown on any thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Makes Robolectric's BitmapFactory reject data that is not a real image instead of
		// decoding it anyway.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		FeedServer server = App.serve(folder.getRoot());
		try {
			Rerun rerun = Robolectric.buildActivity(Rerun.class).setup().get();
			// Up to 40 rounds of 50 ms on the clock and 50 ms of sleep, about 4 s, ending early on
			// the first crash.
			for (int i = 0; i < 40 && crashes.isEmpty(); i++) {
				App.idle(50);
				Thread.sleep(50);
			}
			assertEquals(Collections.emptyList(), crashes);
			assertFalse(rerun.findViewById(R.id.btnBanner).hasOnClickListeners());
		} finally {
			server.stop();
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}
