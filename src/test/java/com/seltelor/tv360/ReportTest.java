/*
 * Tests the Report tab (index 5), where a viewer attaches a photo or video, fills in sender
 * details and submits them to the feed server. Each test serves an empty temporary folder, which
 * the server fills with reports/1 holding one file per field plus the attached file under its own
 * name. Results for the gallery, video and camera requests are fed back through the activity's
 * shadow. The tests also check that a missing sender or file is refused before anything is sent,
 * and that a failed upload keeps the form.
 */
package com.seltelor.tv360;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import feeds.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * The fixture image is read once and serves as both the picked and the camera photo, compared
	 * byte for byte after upload.
	 */
	private static final byte[] PHOTO = read(new File(App.FEEDS, "www.news-feed.example/tv360/reports/fog.png"));

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	@Rule
	public App.Settle settle = new App.Settle();
	private FeedServer server;
	private MyShare share;

	@Before
	public void open() throws Exception {
		server = App.serve(folder.getRoot());
		share = (MyShare) App.openTab(App.start(), 5);
	}

	@After
	public void stop() {
		server.stop();
	}

	private static byte[] read(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (Exception e) {
			// Checked exceptions are rethrown unchecked so that read can set the static field
			// above.
			throw new AssertionError(e);
		}
	}

	// Presses the button and answers the app it starts with this result.
	private Intent answer(int button, Intent result) {
		share.findViewById(button).performClick();
		// The click records the started request; receiveResult then delivers RESULT_OK with the
		// given data back to the tab as that request's answer.
		ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
		shadowOf(share).receiveResult(request.intent, Activity.RESULT_OK, result);
		return request.intent;
	}

	private void fill(String sender) {
		((EditText) share.findViewById(R.id.textSender)).setText(sender);
		((EditText) share.findViewById(R.id.textTel)).setText("0812345678");
		((EditText) share.findViewById(R.id.textEmail)).setText("viewer@example.com");
	}

	// Submits and waits for the answer; the station keeps the first report in reports/1.
	private File submit() throws Exception {
		share.findViewById(R.id.btnSubmit).performClick();
		App.waitFor(() -> App.alert() != null);
		// reports/1 holds the first report only, so the path is correct only for the first
		// submission to a fresh folder.
		return new File(folder.getRoot(), "reports/1");
	}

	@Test
	public void aPickedPhotoReachesTheStation() throws Exception {
		File photo = folder.newFile("pick.png");
		Files.write(photo.toPath(), PHOTO);
		Intent pick = answer(R.id.btnGallery, new Intent().setData(Uri.fromFile(photo)));
		// The gallery request asks for any image type.
		assertEquals("image/*", pick.getType());
		assertNotNull(((ImageView) share.findViewById(R.id.imageView1)).getDrawable());
		fill("สมหญิง รักดี");

		File report = submit();
		assertEquals("Your report has been sent. Thank you.", App.alert());
		assertEquals("สมหญิง รักดี", new String(read(new File(report, "name")), "UTF-8"));
		assertEquals("0812345678", new String(read(new File(report, "tel")), "UTF-8"));
		assertEquals("viewer@example.com", new String(read(new File(report, "email")), "UTF-8"));
		assertArrayEquals(PHOTO, read(new File(report, "pick.png")));
		// A successful send clears the sender field and removes the preview.
		assertEquals("", ((EditText) share.findViewById(R.id.textSender)).getText().toString());
		assertNull(((ImageView) share.findViewById(R.id.imageView1)).getDrawable());
	}

	/** The device's media store, which this host lacks: it gives a file to scan a content address. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Every call, whatever its method, answers with the same content address under
		 * EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded; the other methods answer null or 0.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPhotoFromTheCameraIsKeptInTheAlbumAndSent() throws Exception {
		// The provider is registered under the media store authority for this test only.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		share.findViewById(R.id.btnTakeCamera).performClick();
		Intent camera = shadowOf(share).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Pressing the camera button creates one empty .jpg in Pictures/TV360 before any camera
		// runs; the test writes the photo into that file as a camera would.
		File[] album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TV360")
				.listFiles();
		assertEquals(1, album.length);
		assertTrue(album[0].getName().endsWith(".jpg"));
		Files.write(album[0].toPath(), PHOTO);
		// The result carries no data, so the app must use the file it created itself.
		shadowOf(share).receiveResult(camera, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) share.findViewById(R.id.imageView1)).getDrawable());
		fill("Somchai");
		assertArrayEquals(PHOTO, read(new File(submit(), album[0].getName())));
	}

	@Test
	public void nothingIsSentWithoutASenderOrAFile() throws Exception {
		fill("");
		share.findViewById(R.id.btnSubmit).performClick();
		// The sender is checked before the attachment, so the file message appears only once a
		// name is given.
		assertEquals("Please enter the sender's name.", App.alert());
		fill("Somchai");
		share.findViewById(R.id.btnSubmit).performClick();
		assertEquals("Please take or choose a photo or a video.", App.alert());
		// After a second of looper time no reports folder exists, so neither refused submission
		// reached the server.
		App.idle(1000);
		assertFalse(new File(folder.getRoot(), "reports").exists());

		// With the server stopped the upload fails, and the sender's name stays in the form for
		// another try.
		server.stop();
		answer(R.id.btnVideo, new Intent().setData(Uri.fromFile(folder.newFile("clip.mp4"))));
		submit();
		assertEquals("Your report could not be sent. Please try again.", App.alert());
		assertEquals("Somchai", ((EditText) share.findViewById(R.id.textSender)).getText().toString());
	}
}
