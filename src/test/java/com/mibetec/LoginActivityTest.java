/*
 * Covers the sign-in screen: a successful sign-in opening MainActivity, and format, server and
 * connection errors in the info text. It also covers skipping the screen when already signed in,
 * prefilling the user ID after sign-out, the learn-more link, and signing in again when the server
 * no longer knows the stored token.
 */
package com.mibetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

	private LoginActivity signIn(String id, String password) throws Exception {
		return signIn(new Intent(app, LoginActivity.class), id, password);
	}

	private String info(LoginActivity login) {
		return login.getTextView(R.id.infoTextView).getText().toString();
	}

	@Test
	public void signInOpensMainActivity() throws Exception {
		LoginActivity login = signIn("alice", "secret");
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(config.isLoggedIn());
	}

	@Test
	public void signInErrorsShowInInfo() throws Exception {
		// The first two inputs give the user ID and password format messages; "wrong" reaches the
		// server, whose message is shown unchanged.
		assertEquals(app.getString(R.string.error_userID_format), info(signIn("al", "secret")));
		assertEquals(app.getString(R.string.error_password_format), info(signIn("alice", "")));
		assertEquals("Wrong user ID or password.", info(signIn("alice", "wrong")));
		stopServer();
		// With the server stopped the request cannot connect, and nothing is stored, so the user
		// stays signed out.
		assertEquals(app.getString(R.string.error_connection_problem), info(signIn("alice", "secret")));
		assertFalse(config.isLoggedIn());
	}

	@Test
	public void signedInGoesStraightToMainAndSignOutPrefillsUserId() throws Exception {
		config.login("alice", "secret");
		// A stored token sends LoginActivity straight on to MainActivity.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.signOutButton).performClick();
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Sign-out kept the user ID but not the token, so this screen stays open, prefilled.
		login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertFalse(login.isFinishing());
		assertEquals("alice", login.getEditText(R.id.loginEditText).getText().toString());
	}

	@Test
	public void learnMoreOpensTheWebPage() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.onLearnMoreClicked(null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://cloudapp.example/mobile", intent.getDataString());
	}

	@Test
	public void expiredSignInSignsInAgain() throws Exception {
		config.login("alice", "secret");
		String token = config.getAuthenticationToken();
		stopServer();
		// The restart empties the server's tokens, so the explorer's first request is refused. The
		// app then signs in with the stored details, retries and gets a new token.
		startServer("alice:secret");
		ExplorerActivity explorer = openExplorer(tmp.newFile("a.jpg"));
		assertEquals("Photos", explorer.getListView(R.id.listView).getItemAtPosition(0).toString());
		assertFalse(token.equals(config.getAuthenticationToken()));
	}
}
