/*
 * Runs the whole app under Robolectric with its feeds served from App.FEEDS, and prints one tab as
 * a reader would see it. The device is placed at the given location, the main activity is started
 * and the chosen tab opened. The main looper then runs until App.loaded holds, plus a further
 * settling period. The output is the tab bar with the chosen label in brackets, every visible
 * text, field and map marker of the tab's window in layout order, and any alert.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import feeds.FeedServer;

/**
 * The start: runs the app in its host here, Robolectric, its web served by the feed stand-in, and
 * prints what the screen shows. mvn -q test -Dtest=Launch [-Dtab=N] [-Dfeeds=DIR] [-Dlocation=LAT,LON]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		FeedServer server = App.serve(App.FEEDS);
		// The value must be "lat,lon": for -Dlocation=18.79,98.98 the parts are 18.79 and 98.98,
		// and a value without a comma fails on the second index below.
		String[] location = System.getProperty("location", "13.75,100.50").split(",");
		App.locate(Double.parseDouble(location[0]), Double.parseDouble(location[1]));
		MainActivity main = App.start();
		// Integer.getInteger falls back to 0, the first tab, when the property is absent or not a
		// number.
		int tab = Integer.getInteger("tab", 0);
		Activity screen = App.openTab(main, tab);
		App.idle(3000);
		App.waitFor(App::loaded);
		// Twenty rounds of looper time plus 50 ms of real sleep let work on other threads, such as
		// image downloads, finish and have what they post to the UI run before the screen is read.
		for (int i = 0; i < 20; i++) {
			App.idle(100);
			Thread.sleep(50);
		}
		TabWidget tabs = main.getTabWidget();
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// The chosen tab is wrapped as " [Map]" and the others as "  Home ", so the chosen one
			// stands out in one line.
			labels.append(i == tab ? " [" : "  ").append(((TextView) tabs.getChildAt(i).findViewById(android.R.id.title)).getText())
					.append(i == tab ? "]" : " ");
		}
		System.out.println("\nTabs:" + labels + "\n");
		print(screen.getWindow().getDecorView());
		if (App.alert() != null) {
			System.out.println("Alert: " + App.alert());
		}
		server.stop();
	}

	// The texts, rows, fields and map markers that show.
	private static void print(View view) {
		// A hidden or gone view is skipped together with everything inside it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText is tested before TextView because it is one; a field prints in brackets even
		// when it is empty.
		if (view instanceof EditText) {
			System.out.println("  [" + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Empty labels are skipped, and each line of a multi-line text keeps the same indent.
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
		} else if (view instanceof MapView) {
			for (Overlay overlay : ((MapView) view).getOverlays()) {
				// Each overlay is read as an ItemizedOverlay, and every marker prints its title
				// and snippet.
				ItemizedOverlay<?> markers = (ItemizedOverlay<?>) overlay;
				for (int i = 0; i < markers.size(); i++) {
					System.out.println("  marker: " + markers.getItem(i).getTitle() + ", " + markers.getItem(i).getSnippet());
				}
			}
		}
		// Children print after their parent, which gives a depth-first walk in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
