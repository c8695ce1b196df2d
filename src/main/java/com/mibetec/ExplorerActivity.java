/*
 * Lets the user browse server folders and choose one as the upload target for an image passed in
 * through the intent. Each navigation step runs a GetContentTask. The task takes a folder from the
 * in-memory cache map or fetches it through config, replaces the listings of cached entries with a
 * fresh fetch, and on success makes the folder currentContent and rebinds the list. Back walks to
 * the parent item stored on each Content, and at the root it cancels the activity. Upload starts
 * the upload service with the file path, folder id and image name, then persists setLastDir data
 * and the cache to config.
 */
package com.mibetec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonSyntaxException;
import com.mibetec.reply.Content;
import com.mibetec.reply.ServerItem;
import com.mibetec.reply.exceptions.ReplyErrorException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExplorerActivity extends ActivityBase {

	/**
	 * Null until the first successful fetch; refreshView and the back and upload handlers
	 * dereference it, so they rely on a load having completed.
	 */
	private Content currentContent = null;
	private ArrayAdapter<ServerItem> adapter;

	/**
	 * Maps a folder id to its loaded Content; onCreate starts it empty and initList may swap in
	 * the map persisted in config.
	 */
	private Map<String, Content> cache;

	private ListView list;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_explorer);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.sign_in_message));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		cache = new HashMap<String, Content>();
		initList();
	}

	private void initList() {
		list = getListView(R.id.listView);
		ServerItem si = null;
		// With a remembered folder, the first fetch starts there and reuses the persisted cache;
		// otherwise persisted state is reset and a null item makes the task load the root.
		if (config.hasLastDir()) {
			si = new ServerItem();
			si.setId(config.getLastDirId());
			si.setName(config.getLastDirName());
			cache = config.getCache();
		}
		else {
			config.setCache(null);
			config.setLastDir("", "");
		}
		new GetContentTask().execute(si);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		 	     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Adapter entries are ServerItem objects from content.getItems(), so each tap
					// loads the tapped item's content.
					ServerItem itemClicked = (ServerItem) list.getItemAtPosition(position);
					new GetContentTask().execute(itemClicked);
			    }
		 });
	}

	private void refreshView() {
		// A null parent marks the root: there the upload button is hidden, so uploads only target
		// a subfolder, and back shows plain text instead of a parent name.
		if (currentContent.getParent() == null) {
			getButton(R.id.uploadButton).setVisibility(View.GONE);
			getButton(R.id.backButton).setText("BACK");
		} else {
			getButton(R.id.uploadButton).setVisibility(View.VISIBLE);
			getButton(R.id.backButton).setText( "<< " +currentContent.getParent().getName());
		}
		getTextView(R.id.tittle).setText(currentContent.getName());
	}

	public void onBackButtonClicked(View v) {
		// At the root, back leaves with RESULT_CANCELED; elsewhere it loads the parent item
		// recorded when this level was first fetched.
		if (currentContent.getParent() == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else
			new GetContentTask().execute(currentContent.getParent());
	}

	/**
	 * Resolves the image URI by the pickMethod extra: 999 (gallery) reads the media store DATA
	 * column, 888 (camera) wraps the URI string in a File and drops the first six characters of
	 * its absolute path, and any other value yields null.
	 */
	private String getPath(Uri uri) {
		String result = null;
		if(getIntent().getIntExtra("pickMethod",-1) == 999){
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			startManagingCursor(cursor);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			Log.i("log.mibetec", "getPath: "+cursor.getString(column_index));
			return cursor.getString(column_index);
		}
		else if(getIntent().getIntExtra("pickMethod",-1) == 888){
			File file = new File(uri.toString());
			Log.i("log.mibetec", "getPath: "+file.getAbsolutePath().substring(6));
			return file.getAbsolutePath().substring(6);
		}
		return result;
	}

	public void onUploadButtonClicked(View v) {
		Log.i("log.mibetec","onUploadClicked..");
		// Raises the pending-upload count that MainActivity reads to show the "1 of N" text.
		queue++;
		Uri imgUri = getIntent().getParcelableExtra("imgUri");
		String imgName = getIntent().getStringExtra("imageName");

			Intent uploadIntent = new Intent(ExplorerActivity.this,
					MibetecUploadService.class);
			Log.i("log.mibetec", getPath(imgUri) + " "
					+ currentContent.getId() + " " + imgName);
			uploadIntent.putExtra("imgUri", getPath(imgUri));
			uploadIntent.putExtra("uploadId", currentContent.getId());
			uploadIntent.putExtra("imageName", imgName);
			startService(uploadIntent);
			
			// Persisted so the next launch sees hasLastDir and reuses this cache.
			config.setLastDir(getPath(imgUri), currentContent.getId());
			config.setLastDirUserId();
			config.setCache(cache);

			setResult(RESULT_OK);
			finish();
	}

	/**
	 * Builds a ServerItem for the folder now shown, to become the parent of the folder fetched
	 * from it; before any load it is null, so the first folder counts as root.
	 */
	private ServerItem createParent() {
		if (currentContent == null)
			return null;
		else {
			ServerItem item = new ServerItem();
			item.setId(currentContent.getId());
			item.setName(currentContent.getName());
			return item;
		}
	}

	/**
	 * Loads one folder off the UI thread; a null item means the root. The result is applied on the
	 * UI thread in onPostExecute, and failures set info for the alert.
	 */
	public class GetContentTask extends AsyncTask<ServerItem, Void, Boolean> {

		private ServerItem serverItem;
		private Content content;
		String info;

		@Override
		protected void onPreExecute() {
			Log.i("log.mibetec", "getContent preExecute");
			progressDialog.show();
			serverItem = null;
			content = null;
		}

		@Override
		protected Boolean doInBackground(ServerItem... params) {
			Log.i("log.mibetec", "getContent doInBackground");
			if (params != null)
				serverItem = params[0];
			// A cache hit still refetches, but only folders, repositories and files are replaced,
			// so the parent recorded on the first fetch is kept.
			if (serverItem != null)
				content = cache.get(serverItem.getId());

			try {
				if (content == null) {
					content = config.getContent(serverItem);
					// A null reply for the requested item empties the whole cache and falls back
					// to the root listing.
					if(content == null){
						cache.clear();
						content = config.getContent(null);
					}
					content.setParent(createParent());
				}
				else{
					Content newContent = config.getContent(serverItem);
					if(newContent == null){
						cache.clear();
						content = config.getContent(null);						
					}
					else{
						content.setFolders(newContent.getFolders());
						content.setRepositories(newContent.getRepositories());
						content.setFiles(newContent.getFiles());
					}
				}
			} catch (IOException e) {
				info = getString(R.string.error_connection_problem);
				e.printStackTrace();
				return false;
			} catch (JsonSyntaxException e) {
				info = getString(R.string.error_connection_problem);
				e.printStackTrace();
				return false;
			} catch (ReplyErrorException e) {
				info = e.getError().getMessage();
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("log.mibetec", "getContent postExecute");
			if (result == true) {
				adapter = new ArrayAdapter<ServerItem>(ExplorerActivity.this,
						R.layout.explorer_list_item, R.id.textView1,
						content.getItems());
				// Stored under the content's own id, the key that the next lookup by serverItem id
				// uses.
				cache.put(content.getId(), content);
				currentContent = content;
				refreshView();
				list.setAdapter(adapter);
			} else {		
				showAlertAndFinishActivity(info);
			}
			// Runs on both branches so the dialog never stays up.
			progressDialog.dismiss();
		}

	}
}
