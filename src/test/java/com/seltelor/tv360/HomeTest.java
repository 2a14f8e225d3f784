/*
 * Drives the Home tab under Robolectric, with App.Feeds serving the feed folder for each test. The
 * home helper starts the app, checks the splash, moves the clock on and waits until either the
 * province text fills or an alert is up, so the same helper serves tests of data and of errors.
 * The tests cover the weather for the station nearest a GPS fix, an old SDK without video, missing
 * location and network, and the screens that Home's buttons open.
 */
package com.seltelor.tv360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public App.Feeds feeds = new App.Feeds();

	// The Home tab after its splash, once its load has finished or its alert is up.
	private static Home home() throws Exception {
		final Home home = (Home) App.start().getCurrentActivity();
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgSplash).getVisibility());
		// Moves the looper's clock 3000 ms, so work posted with a delay up to then can run.
		App.idle(3000);
		// An alert or a filled province text ends the wait; App.alert ignores progress dialogs.
		App.waitFor(() -> App.alert() != null || text(home, R.id.textProvince).length() > 0);
		return home;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String video(Activity activity) {
		return shadowOf((VideoView) activity.findViewById(R.id.videoView1)).getVideoURIString();
	}

	@Test
	public void weatherOfTheNearestStation() throws Exception {
		// A fix whose nearest station in the feed data is the one the assertions below expect.
		App.locate(13.80, 100.55);
		Home home = home();
		assertEquals(View.GONE, home.findViewById(R.id.imgSplash).getVisibility());
		assertEquals("กรุงเทพมหานคร", text(home, R.id.textProvince));
		assertEquals("32.4  \u0e4dc", text(home, R.id.textDegree));
		assertEquals("ความชื้นสัมพัทธ์ : 64 %\nความกดอากาศ : 1009.2 มิลลิบาร์\nทิศทางลม : ตะวันออกเฉียงใต้ 10 กม./ชม."
				+ "\nทัศนวิสัย : 10 กิโลเมตร\nลักษณะอากาศ : มีเมฆบางส่วน\nฝนสะสมวันนี้ : 0.0 มิลลิเมตร",
				text(home, R.id.textViewDetail));
		assertEquals("http://www.weather-feed.example/tv360/clips/bangkok.mp4", video(home));

		// A second fix elsewhere and a new app start give a different station, with a video from a
		// playlist path.
		App.locate(18.70, 99.00);
		home = home();
		assertEquals("เชียงใหม่", text(home, R.id.textProvince));
		assertTrue(video(home).endsWith("/mp4:weather/cloudy.mp4/playlist.m3u8"));
	}

	// A device too old for the video still gets the weather, with the video view hidden.
	@Test
	public void withoutVideoTheWeatherStillShows() throws Exception {
		App.locate(13.80, 100.55);
		int sdk = Build.VERSION.SDK_INT;
		// The SDK is lowered only while create runs and is restored before start and resume, so
		// only what runs during creation sees version 10.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		ActivityController<Home> controller = Robolectric.buildActivity(Home.class).create();
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		final Home home = controller.start().resume().visible().get();
		App.idle(3000);
		App.waitFor(() -> text(home, R.id.textProvince).length() > 0);
		assertEquals("กรุงเทพมหานคร", text(home, R.id.textProvince));
		assertEquals(View.INVISIBLE, home.findViewById(R.id.videoView1).getVisibility());
	}

	@Test
	public void noLocationAsksForIt() throws Exception {
		// No fix was given, so the device has no known location.
		home();
		assertEquals("Please enable location service.", App.alert());
	}

	@Test
	public void noNetworkSaysSoAndLeaves() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info, as on a device with no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		App.locate(13.80, 100.55);
		Home home = home();
		assertEquals("No internet connection", App.alert());
		// Taps the alert's OK, which must start the home screen and finish Home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(home.isFinishing());
	}

	@Test
	public void infoOpensAndGoesBack() throws Exception {
		Home home = home();
		// The button must lie wholly inside the display before it is tapped.
		App.assertOnScreen(home.findViewById(R.id.btnInfo));
		home.findViewById(R.id.btnInfo).performClick();
		Info info = App.follow(home, Info.class);
		// The text beside the back button, the second child of its grandparent layout, must read
		// TV360.
		assertTrue(((TextView) ((LinearLayout) info.findViewById(R.id.btnBack).getParent().getParent()).getChildAt(1))
				.getText().toString().equals("TV360"));
		info.findViewById(R.id.btnBack).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void radarAndSatelliteLoadTheirPages() throws Exception {
		Home home = home();
		home.findViewById(R.id.radarButton).performClick();
		webPage(App.follow(home, Radar.class), R.id.webRadar, "http://www2.tmd.go.th/radar/");
		home.findViewById(R.id.satButton).performClick();
		webPage(App.follow(home, Sat.class), R.id.webSat, "http://www.satda.tmd.go.th/");
	}

	// The page loads in the web view, which shows in place of the progress bar once it has loaded.
	private static void webPage(Activity screen, int webId, String url) {
		WebView web = (WebView) screen.findViewById(webId);
		View progress = screen.findViewById(R.id.progressWeb);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Robolectric's WebView loads nothing, so the test calls the client's onPageFinished
		// itself to reach the loaded state.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		screen.findViewById(R.id.btnBack).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void warningsGiveACardEachThatOpensItsPage() throws Exception {
		Home home = home();
		home.findViewById(R.id.warnButton).performClick();
		final Warning warning = App.follow(home, Warning.class);
		final LinearLayout cards = (LinearLayout) warning.findViewById(R.id.linearItem);
		App.waitFor(() -> cards.getChildCount() > 0);
		// The feed data gives three warnings, one card each.
		assertEquals(3, cards.getChildCount());
		// Each card is a frame whose first child takes the tap and whose second holds the title
		// and date texts.
		FrameLayout card = (FrameLayout) cards.getChildAt(1);
		LinearLayout texts = (LinearLayout) card.getChildAt(1);
		assertEquals("คลื่นลมแรงบริเวณอ่าวไทย", ((TextView) texts.getChildAt(0)).getText().toString());
		assertEquals("Mon, 14 Dec 2026 16:00:00 ", ((TextView) texts.getChildAt(1)).getText().toString());
		card.getChildAt(0).performClick();
		WarnDetail detail = App.follow(warning, WarnDetail.class);
		webPage(detail, R.id.webSat, "http://www.tmd.go.th/warning/2026-12-14.html");

		// Started with no extras, WarnDetail finishes at once and loads no page.
		WarnDetail empty = Robolectric.buildActivity(WarnDetail.class).setup().get();
		assertTrue(empty.isFinishing());
		assertNull(shadowOf((WebView) empty.findViewById(R.id.webSat)).getLastLoadedUrl());
	}
}
