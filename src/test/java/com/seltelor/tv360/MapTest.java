/*
 * Tests the Map tab (index 2), which places one marker per report from the feed at a fixed centre
 * and zoom. Focusing a marker shows a balloon as the map's first child view; a tap elsewhere
 * removes it, and tapping the balloon opens MapDetail with the report's video or picture and its
 * text. Other cases check refresh, the focus surviving recreation, focus that cannot be restored,
 * and a picture that fails to load. The helpers wait for the markers, read the balloon and open a
 * report, so each test runs in that order.
 */
package com.seltelor.tv360;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	@Rule
	public App.Feeds feeds = new App.Feeds();

	private static SimpleItemizedOverlay markers(final MapView mapView) throws Exception {
		// Markers arrive only after the feed loads in the background, so this waits for them. The
		// last overlay is taken because a refresh adds a new one.
		App.waitFor(() -> mapView.getOverlays().size() > 0);
		return (SimpleItemizedOverlay) mapView.getOverlays().get(mapView.getOverlays().size() - 1);
	}

	// The balloon of the focused item: its title and snippet.
	private static String balloon(MapView mapView) {
		// The balloon view holds a LinearLayout whose first text is the title and whose second is
		// the snippet; the two are joined with "|".
		LinearLayout texts = (LinearLayout) ((ViewGroup) mapView.getChildAt(0)).getChildAt(0);
		return ((TextView) texts.getChildAt(0)).getText() + "|" + ((TextView) texts.getChildAt(1)).getText();
	}

	// Focuses the item as a tap on its marker does, then taps its balloon.
	private static MapDetail open(Map map, MapView mapView, int item) throws Exception {
		SimpleItemizedOverlay overlay = markers(mapView);
		// setFocus raises the balloon without synthesising a tap on the marker itself.
		overlay.setFocus(overlay.getItem(item));
		mapView.getChildAt(0).performClick();
		return App.follow(map, MapDetail.class);
	}

	private static String text(LinearLayout content, int index) {
		return ((TextView) content.getChildAt(index)).getText().toString();
	}

	@Test
	public void aMarkerPerReportWithBalloonsThatOpenTheReport() throws Exception {
		Map map = (Map) App.openTab(App.start(), 2);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		SimpleItemizedOverlay overlay = markers(mapView);
		assertEquals(3, overlay.size());
		GeoPoint centre = mapView.getMapCenter();
		// Coordinates are compared in microdegrees, so 13.7367 becomes 13736700 through the same
		// cast and truncation.
		assertEquals((int) (13.7367 * 1E6), centre.getLatitudeE6());
		assertEquals((int) (100.5605 * 1E6), centre.getLongitudeE6());
		assertEquals(8, mapView.getZoomLevel());

		overlay.setFocus(overlay.getItem(1));
		// The snippet shown in the balloon is the report's date and time.
		assertEquals("พายุเข้าหาดป่าตอง|2026-12-14 17:45", balloon(mapView));
		long now = SystemClock.uptimeMillis();
		// A plain down and up at (50, 50) reaches the map rather than the balloon and removes the
		// balloon, leaving the MapView with no child views.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertEquals(0, mapView.getChildCount());

		MapDetail detail = open(map, mapView, 1);
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.linearContent);
		// A report with a video puts a VideoView first, then the title, then the text.
		assertEquals("http://www.news-feed.example/tv360/reports/storm.mp4",
				shadowOf((VideoView) content.getChildAt(0)).getVideoURIString());
		assertEquals("พายุเข้าหาดป่าตอง", text(content, 1));
		// The text is laid out as a blank line, the detail, a blank line, a sender line and a date
		// line.
		assertEquals("\nลมแรง & คลื่นสูง เจ้าหน้าที่ปิดชายหาดชั่วคราว\n\nผู้ส่ง: Jane Porter\nเมื่อวันที่: 2026-12-14 17:45",
				text(content, 2));
		assertEquals(View.GONE, detail.findViewById(R.id.progress).getVisibility());

		map.findViewById(R.id.btnRefresh).performClick();
		// Refresh must swap in a different, single overlay; identity with the old overlay tells
		// the new one from a stale one.
		App.waitFor(() -> mapView.getOverlays().size() == 1 && mapView.getOverlays().get(0) != overlay);
		assertEquals(3, markers(mapView).size());
	}

	// A picture is shown at the screen's width and keeps its orientation.
	@Test
	public void picturesKeepTheirOrientation() throws Exception {
		Map map = (Map) App.openTab(App.start(), 2);
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		int width = map.getResources().getDisplayMetrics().widthPixels;
		// Rows hold item, expected width and expected height: item 0 is landscape 4:3 and item 2
		// is portrait 3:4. Dividing before multiplying truncates, so a width of 320 gives 240 and
		// 106 * 4 = 424.
		int[][] sizes = { { 0, width, width / 4 * 3 }, { 2, width, width / 3 * 4 } };
		for (int[] size : sizes) {
			final LinearLayout content = (LinearLayout) open(map, mapView, size[0]).findViewById(R.id.linearContent);
			// The picture loads after the text, so three children (picture, title, text) mean it
			// has arrived.
			App.waitFor(() -> content.getChildCount() == 3);
			ImageView picture = (ImageView) content.getChildAt(0);
			assertEquals(size[1], picture.getDrawable().getIntrinsicWidth());
			assertEquals(size[2], picture.getDrawable().getIntrinsicHeight());
		}
	}

	@Test
	public void theFocusedBalloonReturnsWhenRecreated() throws Exception {
		// setup() runs the activity through create, start, resume and visible, so the feed load
		// begins here.
		ActivityController<Map> controller = Robolectric.buildActivity(Map.class).setup();
		SimpleItemizedOverlay overlay = markers((MapView) controller.get().findViewById(R.id.mapview));
		overlay.setFocus(overlay.getItem(2));
		// recreate saves the focused item (index 2) and restores it into a new activity with a new
		// MapView, which is fetched again below.
		controller.recreate();
		MapView mapView = (MapView) controller.get().findViewById(R.id.mapview);
		markers(mapView);
		assertEquals("หมอกหนาบนดอยสุเทพ|2026-12-13 06:10", balloon(mapView));
	}

	// Recreated before its feed has loaded, or restored to a report that the feed no longer has,
	// the map shows its markers with no balloon.
	@Test
	public void aFocusThatCannotReturnIsLeftOut() throws Exception {
		// An executor that drops every task keeps the first map's feed from ever loading;
		// resetting it to null lets the recreated and later maps load normally.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
		});
		ActivityController<Map> early = Robolectric.buildActivity(Map.class).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		early.recreate();
		Bundle saved = new Bundle();
		// Index 3 lies past the last of the three markers, so this saved focus has no item to
		// return to.
		saved.putInt("focused_1", 3);
		ActivityController<Map> gone = Robolectric.buildActivity(Map.class).setup(saved);
		for (ActivityController<Map> controller : Arrays.asList(early, gone)) {
			MapView mapView = (MapView) controller.get().findViewById(R.id.mapview);
			assertEquals(3, markers(mapView).size());
			// No child views means no balloon was raised for either controller.
			assertEquals(0, mapView.getChildCount());
		}
	}

	// A picture that can't be fetched leaves the report's text, and the spinner goes.
	@Test
	public void aPictureThatFailsLeavesTheText() throws Exception {
		// A video address of "#" means no video, and the picture address has no file behind it in
		// the served folders.
		Intent report = new Intent().putExtra("title", "น้ำท่วม").putExtra("detail", "ถนนปิด").putExtra("name", "สมชาย")
				.putExtra("date", "2026-12-15").putExtra("video_url", "#")
				.putExtra("img_url", "http://www.news-feed.example/tv360/reports/missing.png");
		final LinearLayout content;
		MapDetail detail;
		try (App.Stall stall = new App.Stall("")) {
			detail = Robolectric.buildActivity(MapDetail.class, report).setup().get();
			content = (LinearLayout) detail.findViewById(R.id.linearContent);
			App.idle();
		}
		// Two children, title and text, show that the picture was dropped and the text kept.
		App.waitFor(() -> content.getChildCount() == 2);
		assertEquals("น้ำท่วม", text(content, 0));
		assertEquals(View.GONE, detail.findViewById(R.id.progress).getVisibility());
	}
}
