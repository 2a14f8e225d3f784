/*
 * Tests the Rerun tab (index 4): one row per programme, each row a FrameLayout with the content
 * underneath and a button on top. The content is a thumbnail and the title with its date. Opening
 * a row starts RerunDetail, which plays a preroll where the feed gives one and the programme on
 * skip or when the preroll ends, and also offers a share chooser. Refresh empties the rows at once
 * and loads them again, and the tab shows its banner pages.
 */
package com.seltelor.tv360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RerunTest {
	@Rule
	public App.Feeds feeds = new App.Feeds();

	private static LinearLayout rows(Rerun rerun) throws Exception {
		final LinearLayout rows = (LinearLayout) rerun.findViewById(R.id.linearItem);
		// The test feed has three programmes, so exactly three rows means the list is complete.
		App.waitFor(() -> rows.getChildCount() == 3);
		return rows;
	}

	// Taps the row's button, which lies over the row.
	private static RerunDetail open(Rerun rerun, int row) throws Exception {
		((FrameLayout) rows(rerun).getChildAt(row)).getChildAt(1).performClick();
		// App.follow returns the activity that the click started.
		return App.follow(rerun, RerunDetail.class);
	}

	private static String playing(RerunDetail detail) {
		return shadowOf((VideoView) detail.findViewById(R.id.videoView1)).getVideoURIString();
	}

	@Test
	public void aRowPerProgrammeThatPlaysIt() throws Exception {
		Rerun rerun = (Rerun) App.openTab(App.start(), 4);
		final LinearLayout row = (LinearLayout) ((FrameLayout) rows(rerun).getChildAt(0)).getChildAt(0);
		// The row text is the title, a line break, then the date as day/month/year.
		assertEquals("ข่าวเช้า & สภาพอากาศ <สด>\n15/12/2026", ((TextView) row.getChildAt(1)).getText().toString());
		// The thumbnail is fetched on its own thread and set later, so this waits for it.
		App.waitFor(() -> ((ImageView) row.getChildAt(0)).getDrawable() != null);

		RerunDetail detail = open(rerun, 0);
		assertEquals("http://www.news-portal.example/tv360/video/preroll.mp4", playing(detail));
		VideoView video = (VideoView) detail.findViewById(R.id.videoView1);
		App.leaveAndReturn(detail);
		assertTrue(video.isPlaying());
		video.seekTo(1000);
		final View skip = detail.findViewById(R.id.btnSkip);
		App.waitFor(() -> skip.getVisibility() == View.VISIBLE);
		skip.performClick();
		// The space in the programme's file name reaches the player as %20.
		assertEquals("http://www.news-portal.example/tv360/video/morning%20news.mp4", playing(detail));
		// After skip no completion listener remains, so the end of the programme starts nothing.
		assertNull(shadowOf(video).getOnCompletionListener());

		// The share button must be within the visible screen, not just present in the layout.
		App.assertOnScreen(detail.findViewById(R.id.btnShare));
		detail.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ข่าวเช้า & สภาพอากาศ <สด>", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared subject is the programme title and the text is the programme's page address.
		assertEquals("http://www.news-portal.example/tv360/rerun/101", share.getStringExtra(Intent.EXTRA_TEXT));

		// Row 1 plays its programme directly, with no preroll and no skip.
		assertEquals("http://www.news-portal.example/tv360/video/farm%20report.mp4", playing(open(rerun, 1)));
		RerunDetail evening = open(rerun, 2);
		// Row 2 opens with a completion listener; ending what plays first switches to the
		// programme, as skip does.
		shadowOf((VideoView) evening.findViewById(R.id.videoView1)).getOnCompletionListener().onCompletion(null);
		assertEquals("http://www.news-portal.example/tv360/video/evening.mp4", playing(evening));
		// The programme is not started again when it ends.
		assertNull(shadowOf((VideoView) evening.findViewById(R.id.videoView1)).getOnCompletionListener());

		rerun.findViewById(R.id.btnRefresh).performClick();
		// Refresh removes the old rows at once, before the new ones load.
		assertEquals(0, ((LinearLayout) rerun.findViewById(R.id.linearItem)).getChildCount());
		rows(rerun);

		// The banner must cycle through these two pages.
		App.assertBanner(rerun, "http://www.news-portal.example/promo/rerun1.html",
				"http://www.news-portal.example/promo/rerun2.html");
	}
}
