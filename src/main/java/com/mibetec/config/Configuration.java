/*
 * Keeps sign-in details, the server address, the last upload folder and a folder cache in the
 * app's private shared preferences named mibetec, and sends the server's JSON requests. Every
 * authenticated request goes through call, which adds the stored token, signs in again once with
 * the stored user ID and password when the reply reports unauthorized, and throws
 * ReplyErrorException for an error reply. execute sends the request and parses the body with Gson.
 * Requests need a token, so login must have succeeded first.
 */
package com.mibetec.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibetec.reply.Content;
import com.mibetec.reply.ServerItem;
import com.mibetec.reply.ServerReply;
import com.mibetec.reply.exceptions.ReplyErrorException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Configuration {

	private SharedPreferences prefs;
	private Gson gson = new Gson();

	public Configuration(Context context) {
		prefs = context.getSharedPreferences("mibetec", Context.MODE_PRIVATE);
	}

	private String get(String key) {
		// A missing key reads as an empty string, which isLoggedIn and hasLastDir treat as unset.
		return prefs.getString(key, "");
	}

	private String url(String action, String id) throws IOException {
		String url = prefs.getString("server", "https://cloudapp.example/api/") + action;
		// The id becomes one URL-encoded query parameter: action content with id /Photos/2024
		// gives the server address plus content?id=%2FPhotos%2F2024.
		return id == null ? url : url + "?id=" + URLEncoder.encode(id, "UTF-8");
	}

	public boolean login(String id, String password) throws IOException, ReplyErrorException {
		HttpPost post = new HttpPost(url("login", null));
		post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("UserID", id),
				new BasicNameValuePair("Password", password)), "UTF-8"));
		ServerReply reply = execute(post);
		// An error reply throws. A reply that is not an error but is not authenticated returns
		// false and stores nothing.
		if (reply.errorOccured())
			throw new ReplyErrorException(reply.getError());
		if (!reply.isAuthenticated())
			return false;
		// commit writes synchronously, so the token is stored before the caller's next request
		// reads it.
		prefs.edit().putString("lastID", id).putString("lastPassword", password)
				.putString("token", reply.getAuthentication().getAuthenticationToken()).commit();
		return true;
	}

	public void logout() {
		// The user ID stays so the sign-in screen can offer it again; without the token isLoggedIn
		// is false.
		prefs.edit().remove("token").remove("lastPassword").commit();
	}

	public boolean isLoggedIn() {
		return !getAuthenticationToken().equals("");
	}

	public String getAuthenticationToken() {
		return get("token");
	}

	public String getLastID() {
		return get("lastID");
	}

	public String getLastPassword() {
		return get("lastPassword");
	}

	// null item = root; null when the server no longer has the item
	public Content getContent(ServerItem item) throws IOException, ReplyErrorException {
		try {
			return call(new HttpGet(url("content", item == null ? null : item.getId()))).getContent();
		} catch (ReplyErrorException e) {
			// Only an unknown-resource error becomes null; any other error is rethrown.
			if (e.getError().isUnknownResourceError())
				return null;
			throw e;
		}
	}

	public void upload(String path, String folderId, CustomMultiPartEntity.ProgressListener listener)
			throws IOException, ReplyErrorException {
		CustomMultiPartEntity entity = new CustomMultiPartEntity(listener);
		// FileBody reads the file while the entity is written, which is when the listener sees
		// progress.
		entity.addPart("file", new FileBody(new File(path)));
		HttpPost post = new HttpPost(url("upload", folderId));
		post.setEntity(entity);
		call(post);
	}

	// an expired sign-in signs in again with the stored user ID and password, then the call is repeated once
	private ServerReply call(HttpRequestBase request) throws IOException, ReplyErrorException {
		request.setHeader("AuthenticationToken", getAuthenticationToken());
		ServerReply reply = execute(request);
		// The same request object is resent with the new token. For an upload the multipart entity
		// is written a second time, so the listener gets total again and a transferred count that
		// starts over.
		if (reply.isUnauthorized() && login(getLastID(), getLastPassword())) {
			request.setHeader("AuthenticationToken", getAuthenticationToken());
			reply = execute(request);
		}
		if (reply.errorOccured())
			throw new ReplyErrorException(reply.getError());
		return reply;
	}

	@SuppressWarnings("deprecation")
	private ServerReply execute(HttpRequestBase request) throws IOException {
		return gson.fromJson(EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), "UTF-8"),
				ServerReply.class);
	}

	public boolean hasLastDir() {
		// The folder counts only if it was saved for the user ID stored now, so it is ignored
		// after another user signs in.
		return !getLastDirId().equals("") && get("lastDirUserId").equals(getLastID());
	}

	public String getLastDirId() {
		return get("lastDirId");
	}

	public String getLastDirName() {
		return get("lastDirName");
	}

	/**
	 * Stores no owner; hasLastDir also needs the user ID written by setLastDirUserId.
	 */
	public void setLastDir(String name, String id) {
		prefs.edit().putString("lastDirName", name).putString("lastDirId", id).commit();
	}

	public void setLastDirUserId() {
		prefs.edit().putString("lastDirUserId", getLastID()).commit();
	}

	public Map<String, Content> getCache() {
		Map<String, Content> cache = gson.fromJson(get("cache"), new TypeToken<HashMap<String, Content>>() {
		}.getType());
		// With nothing stored, the empty string parses to null, so an empty map is returned
		// instead.
		return cache == null ? new HashMap<String, Content>() : cache;
	}

	public void setCache(Map<String, Content> cache) {
		// The whole map goes into one preference, replacing the earlier cache.
		prefs.edit().putString("cache", gson.toJson(cache)).commit();
	}
}
