package com.seltelor.tv360;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.MapView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import feeds.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class FeedFailureTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Every feed answers 404: the Weather, Map and Rerun tabs each say so and show nothing.
	@Test
	public void feedsThatFailGiveAnAlertAndNoRows() throws Exception {
		FeedServer server = App.serve(folder.getRoot());
		try {
			MainActivity main = App.start();
			int[][] tabs = { { 1, R.id.linearItem }, { 2, R.id.mapview }, { 4, R.id.linearItem } };
			for (int[] tab : tabs) {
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
}
