/*
 * Shared Robolectric setup: each test gets a temporary data folder containing Photos/2024, a local
 * server process on a free port serving it to users alice and bob, and preferences that point the
 * app there. Helpers drive the activities and the upload service, idling the main looper until
 * background work shows its result. The server is killed after each test. Its tokens live only in
 * memory, so restarting it within a test invalidates the stored token.
 */
package com.mibetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.mibetec.config.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** Runs the app's jobs against the stand-in server (stubs/CloudServer.java), started as README says. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected Application app;
	protected Configuration config;
	protected File data;
	protected Process server;
	protected int port;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		data = tmp.newFolder("cloud");
		new File(data, "Photos/2024").mkdirs();
		// Port 0 lets the system pick a free port; the socket is closed so the server process can
		// bind it.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		startServer("alice:secret");
		// Configuration.url reads this key, and the /api/ path matches the server's context.
		app.getSharedPreferences("mibetec", 0).edit().putString("server", "http://127.0.0.1:" + port + "/api/").commit();
		config = new Configuration(app);
		// These ActivityBase fields are static, so they are reset for every test.
		ActivityBase.queue = 0;
		ActivityBase.uploadSuccesfull = false;
	}

	protected void startServer(String user) throws Exception {
		// Runs the server source file with the JVM running the tests. The arguments are port, data
		// folder and users, with bob:builder always added.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				System.getProperty("basedir") + "/stubs/CloudServer.java", "" + port, data.getPath(), user, "bob:builder")
				.redirectErrorStream(true).start();
		// Blocks until the server's first output line, printed once it listens; errors share the
		// stream, so a failed start also ends the wait.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@After
	public void stopServer() throws Exception {
		server.destroy();
		// Waiting for the exit frees the port before a test starts the server again on it.
		server.waitFor();
	}

	/** Idles the main looper, as Android would, until the background work has shown its result. */
	protected void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 20 seconds; each round sleeps 10 ms and then runs the tasks posted to the
		// main looper.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** LoginActivity as started by the intent, filled in and its Sign in clicked, once it has answered. */
	protected LoginActivity signIn(Intent intent, String id, String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		login.getEditText(R.id.loginEditText).setText(id);
		login.getEditText(R.id.passwordEditText).setText(password);
		login.getButton(R.id.loginButton).performClick();
		// Success finishes the activity and an error shows the info text, so either ends the wait.
		waitFor(() -> login.isFinishing() || login.getTextView(R.id.infoTextView).isShown());
		return login;
	}

	protected MibetecUploadService service(Intent intent) {
		return Robolectric.buildIntentService(MibetecUploadService.class, intent).create().get();
	}

	protected ExplorerActivity openExplorer(Intent intent) throws Exception {
		final ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, intent).setup().get();
		// Ends once the list has an adapter or the latest dialog is not a progress dialog, which
		// also holds when no dialog was shown or an alert replaced it.
		waitFor(() -> explorer.getListView(R.id.listView).getAdapter() != null
				|| !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return explorer;
	}

	/** The explorer as ImageViewActivity opens it for a camera picture, after its root has loaded. */
	protected ExplorerActivity openExplorer(File picture) throws Exception {
		return openExplorer(new Intent(app, ExplorerActivity.class).putExtra("imgUri", Uri.fromFile(picture))
				.putExtra("imageName", picture.getName()).putExtra("pickMethod", 888));
	}

	/** Opens Photos/2024 from the root and clicks Upload; returns the intent that starts the upload service. */
	protected Intent uploadIn2024(ExplorerActivity explorer) throws Exception {
		// Position 0 is Photos at the root and then 2024 inside it, as long as no folder sorts
		// before them.
		open(explorer, 0);
		open(explorer, 0);
		explorer.getButton(R.id.uploadButton).performClick();
		// Only the intent is returned; the service itself does not run here.
		return shadowOf(explorer).getNextStartedService();
	}

	protected void open(final ExplorerActivity explorer, int position) throws Exception {
		final ListView list = explorer.getListView(R.id.listView);
		final Object adapter = list.getAdapter();
		list.performItemClick(null, position, 0);
		// Each loaded folder is expected to set a new adapter, so a changed adapter means the
		// clicked folder's content has arrived.
		waitFor(() -> list.getAdapter() != adapter);
	}
}
