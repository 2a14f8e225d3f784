/*
 * Collects a report made of a photo or video plus a sender's name, phone and email, and posts them
 * in one multipart request. Four buttons start camera or picker activities with distinct request
 * codes; onActivityResult turns the reply into mediaUri and previews photos, and a camera photo
 * needs takePhoto to have set currentPhotoPath first. submit checks the form, shows a progress
 * dialog and runs UploadTask, whose background step calls upload and whose UI step reports the
 * outcome and clears the form on success.
 */
package com.seltelor.tv360;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Report tab: a viewer takes or picks a photo or a video, adds a name and contacts, and sends them
 * to the station in one upload.
 */
public class MyShare extends Activity {
	/**
	 * Request codes for startActivityForResult; they must stay distinct because onActivityResult
	 * tells the replies apart by them alone.
	 */
	private static final int ACTION_TAKE_PHOTO = 1;
	private static final int ACTION_TAKE_VIDEO = 2;
	private static final int ACTION_PICK_PHOTO = 3;
	private static final int ACTION_PICK_VIDEO = 4;

	private EditText textSender, textTel, textEmail;
	private ImageView imageView1;
	private ProgressDialog dialog = null;
	private GoogleAnalyticsTracker tracker;
	private AlbumStorageDirFactory albumStorageDirFactory = new PicturesAlbumDirFactory();
	/**
	 * Path of the file handed to the camera, kept until its result comes back; null after a failed
	 * file creation.
	 */
	private String currentPhotoPath;
	// The photo or video to send; null until one is taken or picked.
	private Uri mediaUri;
	private String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		dialog = new ProgressDialog(this);
		textSender = (EditText) findViewById(R.id.textSender);
		textTel = (EditText) findViewById(R.id.textTel);
		textEmail = (EditText) findViewById(R.id.textEmail);
		imageView1 = (ImageView) findViewById(R.id.imageView1);

		Button btnTakeCamera = (Button) findViewById(R.id.btnTakeCamera);
		btnTakeCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		Button btnTakeVideo = (Button) findViewById(R.id.btnTakeVideo);
		btnTakeVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No output file is given for video, so the Uri comes back in the result intent
				// that onActivityResult reads.
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), ACTION_TAKE_VIDEO);
			}
		});
		Button btnGallery = (Button) findViewById(R.id.btnGallery);
		btnGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				startActivityForResult(i, ACTION_PICK_PHOTO);
			}
		});
		Button btnVideo = (Button) findViewById(R.id.btnVideo);
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("video/*");
				startActivityForResult(i, ACTION_PICK_VIDEO);
			}
		});
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		link = "http://www.news-feed.example/tv360/report.php";
	}

	// The album folder under the public pictures folder, made when missing.
	private File getAlbumDir() {
		File storageDir = albumStorageDirFactory
				.getAlbumStorageDir(getString(R.string.album_name));
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		return storageDir;
	}

	// The camera app writes the photo into a new JPEG file in the album folder.
	private void takePhoto() {
		try {
			// createTempFile adds its own digits between prefix and suffix, so two photos taken in
			// the same second still get different files.
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			File f = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", getAlbumDir());
			currentPhotoPath = f.getAbsolutePath();
			Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full photo to this file instead of returning it in the result.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(i, ACTION_TAKE_PHOTO);
		} catch (IOException e) {
			e.printStackTrace();
			currentPhotoPath = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick returns here and keeps whatever media was chosen before.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ACTION_TAKE_PHOTO:
			// The photo is read back from the kept path, not from data.
			mediaUri = Uri.fromFile(new File(currentPhotoPath));
			showPhoto();
			break;
		case ACTION_PICK_PHOTO:
			mediaUri = data.getData();
			showPhoto();
			break;
		case ACTION_TAKE_VIDEO:
		case ACTION_PICK_VIDEO:
			mediaUri = data.getData();
			// Videos get no preview, so a photo shown before does not stay up while a video is the
			// one selected.
			imageView1.setImageDrawable(null);
			break;
		}
	}

	// The preview is decoded at a quarter of the photo's size, which is plenty for it.
	private void showPhoto() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Each side is divided by 4, so a 4000 by 3000 photo decodes to 1000 by 750, a
			// sixteenth of its pixels.
			options.inSampleSize = 4;
			InputStream in = getContentResolver().openInputStream(mediaUri);
			imageView1.setImageBitmap(BitmapFactory.decodeStream(in, null, options));
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void submit() {
		// Only the name is trimmed and required; phone and email go as typed, empty or not.
		String sender = textSender.getText().toString().trim();
		if (sender.length() == 0) {
			showAlert("Please enter the sender's name.");
		} else if (mediaUri == null) {
			showAlert("Please take or choose a photo or a video.");
		} else {
			// Dialog 1 is up before the task starts and stays until onPostExecute dismisses it.
			showDialog(1);
			UploadTask task = new UploadTask();
			// The order name, phone, email must match the order doInBackground hands to upload.
			task.execute(sender, textTel.getText().toString(), textEmail
					.getText().toString());
		}
	}

	private class UploadTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... fields) {
			return upload(fields[0], fields[1], fields[2]);
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// On success the form and mediaUri are reset, so another submit needs a new photo or
			// video.
			if (sent) {
				textSender.setText("");
				textTel.setText("");
				textEmail.setText("");
				imageView1.setImageDrawable(null);
				mediaUri = null;
				showAlert("Your report has been sent. Thank you.");
			} else {
				showAlert("Your report could not be sent. Please try again.");
			}
		}
	}

	// One multipart/form-data POST of the fields and the file; true when the station answers 200.
	private boolean upload(String name, String tel, String email) {
		// The boundary ends in the current time in milliseconds, so it changes with each upload;
		// the same string opens every part and, with two trailing dashes, closes the body.
		String boundary = "----TV360" + System.currentTimeMillis();
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(link)
					.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			writePart(out, boundary, "name=\"name\"", name);
			writePart(out, boundary, "name=\"tel\"", tel);
			writePart(out, boundary, "name=\"email\"", email);
			// The file part gets headers only, its Content-Type line joined onto the disposition,
			// and its bytes are copied straight after the blank line; the filename is the Uri's
			// last segment, such as 42 for a content Uri ending in /media/42.
			writePart(out, boundary, "name=\"file\"; filename=\""
					+ mediaUri.getLastPathSegment()
					+ "\"\r\nContent-Type: application/octet-stream", null);
			in = getContentResolver().openInputStream(mediaUri);
			byte[] buffer = new byte[4096];
			int count;
			// Copies the media 4096 bytes at a time until read returns -1.
			while ((count = in.read(buffer)) > -1) {
				out.write(buffer, 0, count);
			}
			// The leading CRLF ends the file part before the closing boundary line.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// The response is read only after the body is closed; any status but 200 counts as
			// failure, and any exception also ends in false below.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	// Writes a part's headers, then its value when it has one; the file's bytes follow its headers.
	private void writePart(OutputStream out, String boundary,
			String disposition, String value) throws IOException {
		// For a field named name with value Ann, this writes --B, then Content-Disposition:
		// form-data; name="name", a blank line and Ann, each line ended by CRLF, where B is the
		// boundary.
		String part = "--" + boundary + "\r\nContent-Disposition: form-data; "
				+ disposition + "\r\n\r\n";
		if (value != null) {
			part += value + "\r\n";
		}
		out.write(part.getBytes("UTF-8"));
	}

	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(true)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 exists here: the upload dialog, which the user cannot cancel.
		switch (id) {
		case 1:
			dialog.setMessage("Loading...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;
		default:
			return null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXX-X", 10, this);
			tracker.setCustomVar(1, "Report", "TV360");
			tracker.trackPageView("/Report");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			tracker.stopSession();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
