/*
 * Base activity that builds a Configuration in onCreate, offers typed shortcuts over findViewById,
 * and shows alert dialogs. The upload-failure dialog's Retry button restarts MibetecUploadService
 * with the image path, upload id and name, and raises the static queue counter shared with that
 * service.
 */
package com.mibetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibetec.config.Configuration;

public class ActivityBase extends Activity {

	// uploads started and not yet finished, shared with MibetecUploadService
	static int queue = 0;
	/**
	 * Static, so there is one value for every activity instance in the process.
	 */
	static boolean uploadSuccesfull = false;

	protected Configuration config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Config is only assigned here, so subclasses must call super.onCreate before they use it.
		config = new Configuration(this);
	}

	public TextView getTextView(int id) {
		// The getters cast without checking: a missing id gives null, and a view of another type
		// throws ClassCastException.
		return (TextView) findViewById(id);
	}

	public EditText getEditText(int id) {
		return (EditText) findViewById(id);
	}

	public Button getButton(int id) {
		return (Button) findViewById(id);
	}

	public ListView getListView(int id) {
		return (ListView) findViewById(id);
	}

	public ProgressBar getProgressBar(int id) {
		return (ProgressBar) findViewById(id);
	}

	public LinearLayout getLayout(int id) {
		return (LinearLayout) findViewById(id);
	}

	public void showAlert(String message) {
		// A null listener means OK just dismisses the dialog.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", null).show();
	}

	public void showAlertAndFinishActivity(String message) {
		// Not cancelable, so Back cannot dismiss it and the activity finishes only through OK.
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public void showAlertUploadFailed(final String name, final String id, final String path) {
		new AlertDialog.Builder(this).setMessage("Uploading " + name + " failed!")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ActivityBase.this, MibetecUploadService.class);
						intent.putExtra("imgUri", path);
						intent.putExtra("uploadId", id);
						intent.putExtra("imageName", name);
						// Each retry counts as a new pending upload in the counter that the
						// service shares.
						queue++;
						startService(intent);
					}
				}).show();
	}
}
