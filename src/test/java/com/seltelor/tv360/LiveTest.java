/*
 * Tests the Live tab's watch button. It must open LiveTV with the stream address, a duration and a
 * preroll taken from live.xml. The preroll plays first, survives leaving and returning, and gives
 * way to the stream when skip is pressed. A second case serves a copy of the feed with the preroll
 * replaced by "#", so the stream plays at once.
 */
package com.seltelor.tv360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import feeds.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
	/**
	 * The space in the path is kept raw in the intent extra, but the player receives it encoded as
	 * %20.
	 */
	private static final String STREAM = "http://live.news-portal.example/tv360/live/main stream/playlist.m3u8";
	private static final String PREROLL = "http://www.news-portal.example/tv360/video/preroll.mp4";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public App.Settle settle = new App.Settle();

	// The watch button of the Live tab, once its feed from that folder has loaded.
	private static LiveTV watch(File feeds) throws Exception {
		// The server is stopped in the finally block once LiveTV has started or the tab has
		// failed, so what follows runs with no feed server.
		FeedServer server = App.serve(feeds);
		try {
			// Index 3 is the Live tab in the tab order that TabsTest checks.
			Live live = (Live) App.openTab(App.start(), 3);
			App.waitFor(App::loaded);
			live.findViewById(R.id.btnLive).performClick();
			return App.follow(live, LiveTV.class);
		} finally {
			server.stop();
		}
	}

	private static String playing(LiveTV tv) {
		// The shadow records the last address given to the video view, so this reflects the most
		// recent switch.
		return shadowOf((VideoView) tv.findViewById(R.id.videoView1)).getVideoURIString();
	}

	@Test
	public void thePrerollThenTheStreamOnSkip() throws Exception {
		final LiveTV tv = watch(App.FEEDS);
		assertEquals(STREAM, tv.getIntent().getStringExtra("url"));
		// The skip button stays hidden until playback is moved forward; the seek to 1000 ms below
		// is what brings it up.
		assertEquals("1", tv.getIntent().getStringExtra("duration"));
		assertEquals(PREROLL, playing(tv));
		final View skip = tv.findViewById(R.id.btnSkip);
		assertEquals(View.INVISIBLE, skip.getVisibility());
		// Left for a while and come back to, it plays on, and skip still works.
		VideoView video = (VideoView) tv.findViewById(R.id.videoView1);
		// The video must still be playing after the activity is left and resumed, and skip must
		// still work afterwards.
		App.leaveAndReturn(tv);
		assertTrue(video.isPlaying());
		video.seekTo(1000);
		App.waitFor(() -> skip.getVisibility() == View.VISIBLE);
		skip.performClick();
		// After skip the stream replaces the preroll, and the button hides again.
		assertEquals(STREAM.replace(" ", "%20"), playing(tv));
		assertEquals(View.INVISIBLE, skip.getVisibility());
		tv.findViewById(R.id.btnBack).performClick();
		assertTrue(tv.isFinishing());
	}

	@Test
	public void noPrerollPlaysTheStreamAtOnce() throws Exception {
		File live = new File(folder.getRoot(), "www.news-portal.example/tv360/rss/live.xml");
		live.getParentFile().mkdirs();
		// The copy keeps the same host path under the temporary folder, so the server serves it in
		// place of the original; only the preroll address changes.
		Files.write(live.toPath(), new String(Files.readAllBytes(new File(App.FEEDS, "www.news-portal.example/tv360/rss/live.xml").toPath()), "UTF-8")
				.replace(PREROLL, "#").getBytes("UTF-8"));
		LiveTV tv = watch(folder.getRoot());
		// "#" reaches LiveTV unchanged as the preroll and means there is none, so no skip step is
		// needed.
		assertEquals("#", tv.getIntent().getStringExtra("preroll"));
		assertEquals(STREAM.replace(" ", "%20"), playing(tv));
	}
}
