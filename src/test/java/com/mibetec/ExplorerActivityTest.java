/*
 * Drives the folder explorer against the local server. It covers browsing repositories and folders
 * with their back-button labels, an alert that closes the explorer when signing in again fails,
 * and reopening in the last upload folder only while it exists and belongs to the signed-in user.
 */
package com.mibetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class ExplorerActivityTest extends AppTestBase {

	private String title(ExplorerActivity explorer) {
		return explorer.getTextView(R.id.tittle).getText().toString();
	}

	@Test
	public void browsesRepositoriesAndFolders() throws Exception {
		// The server sorts names, so Documents lists before Photos.
		new File(data, "Documents").mkdir();
		config.login("alice", "secret");
		final ExplorerActivity explorer = openExplorer(tmp.newFile("a.jpg"));
		ListView list = explorer.getListView(R.id.listView);
		assertEquals("Documents", list.getItemAtPosition(0).toString());
		assertEquals("Photos", list.getItemAtPosition(1).toString());
		// Upload is hidden at the root and shown once inside a repository.
		assertEquals(View.GONE, explorer.getButton(R.id.uploadButton).getVisibility());
		assertEquals("BACK", explorer.getButton(R.id.backButton).getText().toString());

		open(explorer, 1);
		assertEquals("Photos", title(explorer));
		assertEquals("2024", list.getItemAtPosition(0).toString());
		assertEquals(View.VISIBLE, explorer.getButton(R.id.uploadButton).getVisibility());
		assertEquals("<< Repositories", explorer.getButton(R.id.backButton).getText().toString());

		final Object adapter = list.getAdapter();
		explorer.getButton(R.id.backButton).performClick();
		waitFor(() -> explorer.getListView(R.id.listView).getAdapter() != adapter);
		assertEquals("Repositories", title(explorer));
		// Back at the root finishes the explorer with RESULT_CANCELED.
		explorer.getButton(R.id.backButton).performClick();
		assertTrue(explorer.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(explorer).getResultCode());
	}

	@Test
	public void serverErrorShowsAlertAndClosesExplorer() throws Exception {
		config.login("alice", "secret");
		// The restart drops the token and gives alice another password, so the automatic sign-in
		// with the stored one fails and the server's message is shown.
		stopServer();
		startServer("alice:changed");
		ExplorerActivity explorer = openExplorer(tmp.newFile("a.jpg"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wrong user ID or password.", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(explorer.isFinishing());
	}

	@Test
	public void opensInTheLastUploadFolderOfTheSameUser() throws Exception {
		File picture = tmp.newFile("a.jpg");
		config.login("alice", "secret");
		uploadIn2024(openExplorer(picture));

		ExplorerActivity explorer = openExplorer(picture);
		assertEquals("2024", title(explorer));
		assertEquals("<< Photos", explorer.getButton(R.id.backButton).getText().toString());

		// Only the upload intent was started, so 2024 is still empty and can be deleted. Its
		// content request then fails and the explorer opens at the root.
		new File(data, "Photos/2024").delete();
		assertEquals("Repositories", title(openExplorer(picture)));

		new File(data, "Photos/2024").mkdir();
		// Signing in as bob changes the stored user ID, so alice's folder no longer counts.
		config.login("bob", "builder");
		assertEquals("Repositories", title(openExplorer(picture)));
	}
}
