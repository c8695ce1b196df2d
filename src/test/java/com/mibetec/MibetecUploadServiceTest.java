/*
 * Tests the upload service end to end: progress and success shown in MainActivity with the file
 * arriving on the server, cancelling an upload under way, a Stop with nothing to upload, and a
 * failed upload that forgets the folder and offers a retry. To watch an upload under way, the
 * server process is suspended with a signal while the service runs on its own thread, then
 * resumed.
 */
package com.mibetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class MibetecUploadServiceTest extends AppTestBase {

	/** Signs in, opens Photos/2024 in the explorer and clicks Upload; returns the intent it starts the service with. */
	private Intent uploadFromExplorer(File picture, int size) throws Exception {
		// The picture is size zero bytes, which sets how much the transfer has to send.
		Files.write(picture.toPath(), new byte[size]);
		config.login("alice", "secret");
		return uploadIn2024(openExplorer(picture));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void signalServer(String signal) throws Exception {
		// Uses the system kill command: STOP suspends the server process and CONT resumes it, so
		// requests wait in between.
		new ProcessBuilder("kill", "-" + signal, "" + server.pid()).start().waitFor();
	}

	/** Runs the service on its own thread, as Android does, while the paused server holds the upload under way. */
	private Thread startUnderWay(final MibetecUploadService service, final Intent upload, Callable<Boolean> shown)
			throws Exception {
		// The server is suspended first, so the upload cannot complete before the progress is
		// checked.
		signalServer("STOP");
		// onHandleIntent is called directly, leaving the test thread free to idle the main looper
		// in waitFor.
		Thread thread = new Thread(() -> service.onHandleIntent(upload));
		thread.start();
		waitFor(shown);
		assertNotNull(notifications().getNotification(10002));
		return thread;
	}

	private void finish(Thread thread) throws Exception {
		signalServer("CONT");
		// The join is bounded at 20 seconds; the final idle delivers the service's last posts to
		// the screen.
		thread.join(20000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(MainActivity main, int id) {
		return main.getTextView(id).getText().toString();
	}

	@Test
	public void uploadShowsProgressThenSuccess() throws Exception {
		File picture = tmp.newFile("a.jpg");
		Intent upload = uploadFromExplorer(picture, 300000);
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The total label starts with "of" once the total has been shown.
		finish(startUnderWay(service(upload), upload, () -> text(main, R.id.total).startsWith("of")));
		assertEquals("Uploading 1 of 1", text(main, R.id.info));
		// With 1 MB taken as 1048576 bytes, 300000 bytes plus the multipart headers is about
		// 0.286, expected here as 0.28.
		assertEquals("0.28MB", text(main, R.id.sent));
		assertEquals("of 0.28MB", text(main, R.id.total));
		assertEquals(100, main.getProgressBar(R.id.progressBar).getProgress());
		assertEquals(View.VISIBLE, main.getLayout(R.id.successLayout).getVisibility());
		assertEquals(View.INVISIBLE, main.getLayout(R.id.infoLayout).getVisibility());
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(data, "Photos/2024/a.jpg").toPath()));
	}

	@Test
	public void cancelAbortsTheUploadUnderWay() throws Exception {
		// 32 << 20 is 33554432 bytes, far more than the 300000 of the success test, so the
		// transfer is still being sent when the cancel comes.
		final Intent upload = uploadFromExplorer(tmp.newFile("big.jpg"), 32 << 20);
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		MibetecUploadService service = service(upload);
		// A sent count other than "0" shows bytes went out before the cancel.
		Thread thread = startUnderWay(service, upload, () -> !text(main, R.id.sent).equals("0"));
		main.findViewById(R.id.cancelButton).performClick();
		// Robolectric only records the intent the cancel button starts, so the test hands it to
		// the service itself, as the second start.
		service.onStartCommand(shadowOf(main).getNextStartedService(), 0, 2);
		finish(thread);
		assertEquals(View.VISIBLE, main.getLayout(R.id.abortLayout).getVisibility());
		assertNull(notifications().getNotification(10002));
		assertFalse(new File(data, "Photos/2024/big.jpg").exists());
	}

	@Test
	public void stopBeforeAnyUploadOnlyStopsTheService() {
		Intent stop = new Intent(app, MibetecUploadService.class).setAction("Stop");
		MibetecUploadService service = service(stop);
		// A Stop with no upload running only makes the service stop itself.
		service.onStartCommand(stop, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void failedUploadForgetsTheFolderAndOffersRetry() throws Exception {
		Intent upload = uploadFromExplorer(tmp.newFile("a.jpg"), 1000);
		// Deleting the chosen folder after the upload was set up makes the upload request fail.
		new File(data, "Photos/2024").delete();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		service(upload).onHandleIntent(upload);
		shadowOf(Looper.getMainLooper()).idle();
		// The failure clears the remembered folder and the folder cache.
		assertFalse(config.hasLastDir());
		assertTrue(config.getCache().isEmpty());
		Notification notification = notifications().getNotification(10002);
		assertEquals("Uploading file failed!", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// The alert's positive button starts the service again with the failed upload's extras,
		// and ActivityBase.queue is then 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent retry = shadowOf(main).getNextStartedService();
		assertEquals(MibetecUploadService.class.getName(), retry.getComponent().getClassName());
		for (String extra : new String[] { "imgUri", "uploadId", "imageName" })
			assertEquals(upload.getStringExtra(extra), retry.getStringExtra(extra));
		assertEquals(1, ActivityBase.queue);
	}
}
