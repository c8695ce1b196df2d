/*
 * Exercises three ways a picture reaches an upload: picked from the gallery, taken with the
 * camera, and shared from another app. A provider registered under the authority media answers the
 * app's MediaStore lookups from one file on disk held in MediaProvider.picture. Each flow goes
 * through the preview or sign-in, then the explorer, and ends in an upload intent whose imgUri is
 * that file's path.
 */
package com.mibetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;

public class PictureTest extends AppTestBase {

	/** Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: every URI is one picture. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Static so the test and the provider instance Robolectric creates see the same file. The
		 * tests set it, or call does for the camera.
		 */
		static File picture;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The DATA column holds a file path, which is how the app gets from a content URI to
			// the path sent as imgUri.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture.getPath() });
			return cursor;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The mode is ignored and the file always opens read-only.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		// MediaStore.scanFile, which Android 11+ calls for a camera's file output: the file gets a content URI
		public Bundle call(String method, String path, Bundle extras) {
			// The path argument names the file the app asked to be scanned; it becomes the picture
			// every later query returns.
			picture = new File(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, PICKED);
			return out;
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

	/**
	 * One fixed content URI serves as the gallery result, the shared stream and the camera's
	 * output URI.
	 */
	private static final Uri PICKED = Uri.parse("content://media/external/images/media/7");

	private File picture(File file) throws Exception {
		// Real bytes, so the upload can be compared with the server copy.
		Files.write(file.toPath(), "picture".getBytes());
		return file;
	}

	/** Shows the preview that MainActivity asked for, then checks the picture and that back asks for another. */
	private ImageViewActivity preview(MainActivity main, String name, String again) {
		// The preview is the next activity MainActivity started for a result.
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// Robolectric's MediaStore bitmaps have the size given here, as if decoded from a 400x200 picture
		ShadowBitmapFactory.provideWidthAndHeightHints(Uri.parse(request.intent.getStringExtra("imgUri")), 400, 200);
		ImageViewActivity view = Robolectric.buildActivity(ImageViewActivity.class, request.intent).setup().get();
		assertEquals(name, view.getTextView(R.id.imageTittle).getText().toString());
		Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		// The 400x200 hint is shown at 288x144, keeping its 2:1 ratio.
		assertEquals(288, shown.getWidth());
		assertEquals(144, shown.getHeight());

		view.onBackPressed();
		// Back returns a result to MainActivity, which is expected to start the same kind of
		// picking again.
		shadowOf(main).receiveResult(request.intent, shadowOf(view).getResultCode(), null);
		assertEquals(again, shadowOf(main).getNextStartedActivity().getAction());
		return view;
	}

	private Intent uploadFromPreview(ImageViewActivity view) throws Exception {
		view.onUploadClicked(null);
		// The upload click starts the explorer, opened here with that intent.
		return uploadIn2024(openExplorer(shadowOf(view).getNextStartedActivity()));
	}

	@Test
	public void galleryPictureIsPreviewedAndUploaded() throws Exception {
		MediaProvider.picture = picture(tmp.newFile("gallery.png"));
		// MediaStore URIs use the authority media, so the app's queries reach this provider.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		config.login("alice", "secret");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.galleryButton).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The gallery's answer carries the picked content URI as data.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));

		ImageViewActivity view = preview(main, "gallery.png", Intent.ACTION_PICK);
		assertEquals(MediaProvider.picture.getPath(), uploadFromPreview(view).getStringExtra("imgUri"));
	}

	@Test
	public void cameraPictureIsPreviewedAndUploaded() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		config.login("alice", "secret");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.takePictureButton).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output URI is the one call returned for the file the app chose.
		assertEquals(PICKED, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File photo = MediaProvider.picture;
		// The app places its picture in its own folder under the public Pictures directory, named
		// with a date and time.
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photixo"),
				photo.getParentFile());
		assertTrue(photo.getName().matches("Photixo_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
		// The file gets content only after the app chose it, as a camera would write it.
		picture(photo);
		// No result data comes back; the app is expected to use the output it asked for.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

		ImageViewActivity view = preview(main, photo.getName(), MediaStore.ACTION_IMAGE_CAPTURE);
		assertEquals(photo.getPath(), uploadFromPreview(view).getStringExtra("imgUri"));
	}

	@Test
	public void sharedPictureSignsInFirstThenUploads() throws Exception {
		MediaProvider.picture = picture(tmp.newFile("shared.png"));
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, PICKED);
		// Resolving through the package manager checks that the manifest declares an activity for
		// an image/png share, and uses that component.
		send.setComponent(app.getPackageManager().resolveActivity(send, 0).activityInfo.getComponentName());
		MibetecShareActivity share = Robolectric.buildActivity(MibetecShareActivity.class, send).setup().get();

		// Signed out, the share screen first asks for sign-in with a result.
		Intent signIn = shadowOf(share).getNextStartedActivityForResult().intent;
		LoginActivity login = signIn(signIn, "alice", "secret");
		assertTrue(login.isFinishing());
		// The login result is passed back, after which the share screen opens the explorer.
		shadowOf(share).receiveResult(signIn, shadowOf(login).getResultCode(), null);

		Intent upload = uploadIn2024(openExplorer(shadowOf(share).getNextStartedActivity()));
		// The upload runs on the test thread, and the server copy is then compared with the
		// picture.
		service(upload).onHandleIntent(upload);
		assertArrayEquals(Files.readAllBytes(MediaProvider.picture.toPath()),
				Files.readAllBytes(new File(data, "Photos/2024/shared.png").toPath()));
	}

	@Test
	public void shareWaitsForSignInOnlyWhenSignedOut() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, PICKED);
		MibetecShareActivity share = Robolectric.buildActivity(MibetecShareActivity.class, send).setup().get();
		// Cancelling that sign-in finishes the share screen without starting anything else.
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(share.isFinishing());
		assertNull(shadowOf(share).getNextStartedActivity());

		config.login("alice", "secret");
		share = Robolectric.buildActivity(MibetecShareActivity.class, send).setup().get();
		// Signed in, the share screen goes straight to the explorer.
		assertEquals(ExplorerActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}
}
