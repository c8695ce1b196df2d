/*
 * Main screen: starts a gallery pick or camera capture and shows upload progress reported by the
 * upload service. Picked or captured images go to ImageViewActivity, and cancelling there reopens
 * the same source. A ResponseReceiver registered in onCreate and unregistered in onDestroy turns
 * service broadcasts into updates of the progress bar and the "1 of N" text. The same broadcasts
 * switch the success, abort and info layouts, driven by the queue count and the success flag.
 */
package com.mibetec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends ActivityBase {

	private Uri cameraUri;
	/**
	 * Byte size of the current upload reported by the service; the divisor for the progress
	 * percent.
	 */
	private long total;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		IntentFilter filter = new IntentFilter(ResponseReceiver.ACTION_RESP);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		registerReceiver(receiver, filter);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("log.mibetec", "onResume");
		updateInfo();
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void onGalleryButtonClicked(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Log.i("log.mibetec",MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
		startActivityForResult(intent, 999);
	}

	public void onCameraClicked(View view) {

		// create a File object for the parent directory
		File mediaStorageDir = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photixo");
		// create a directory if it doesn't exist
		if (!mediaStorageDir.exists()) {
			// A failed mkdirs is only logged; the capture intent is still given a URI in that
			// directory.
			if (!mediaStorageDir.mkdirs()) {
				Log.d("log.mibetec", "failed to create directory");
			}
		}
		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
		// The file name is built from the current time to the second.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "Photixo_" + timeStamp + ".jpg");

		// Kept in a field because the camera writes to the EXTRA_OUTPUT URI and returns no path,
		// so onActivityResult reads it from here.
		cameraUri = Uri.fromFile(mediaFile);
		Log.i("log.mibetec", "Uri sent to camera: " + cameraUri.toString());

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, 888);
	}

	public void logoutClicked(View view) {
		config.logout();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes pair up: 888 (camera) and 999 (gallery) deliver the image, while 777 and
		// 666 are the ImageViewActivity launched for each, and cancelling that reopens the same
		// source.
		if (        // camera
	            requestCode == 888 &&
	            resultCode == RESULT_OK) { 
				Intent intent = new Intent(MainActivity.this, ImageViewActivity.class);
				if(cameraUri == null)
					showAlert(getString(R.string.error_camera));
				else{
					String tmp = cameraUri.toString();
					Log.i("log.mibetec", "URI after camera: " + tmp);
					intent.putExtra("imgUri", tmp);
					intent.putExtra("pickMethod", 888);
					startActivityForResult(intent, 777);
				}				
		} else if (
				requestCode == 999 &&
				resultCode == RESULT_OK) {
				Intent intent = new Intent(MainActivity.this, ImageViewActivity.class);
				// Sent as a string because ImageViewActivity parses the imgUri extra with
				// Uri.parse.
				intent.putExtra("imgUri", String.valueOf(data.getData()));
				intent.putExtra("pickMethod", 999);
				startActivityForResult(intent, 666);
		} else if (requestCode == 666 && resultCode == RESULT_CANCELED) {
			onGalleryButtonClicked(null);
		} else if (requestCode == 777 && resultCode == RESULT_CANCELED) {
			onCameraClicked(null);
		} 
	}

	private ResponseReceiver receiver;

	public class ResponseReceiver extends BroadcastReceiver {

		public static final String ACTION_RESP = "com.mibetec.msg";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras are checked in order and the first match wins: finish or start refresh the
			// layouts, a nonzero update sets progress, a total other than -1 sets the total, and
			// uploadFailed shows the retry alert.
			if(getTextView(R.id.info) != null){
				if (intent.getIntExtra("serviceResponseFinish", 0) == 1){
					updateInfo();
				}
				else if(intent.getIntExtra("serviceResponseStart", 0) == 1){
					updateInfo();
				}
				else if (intent.getLongExtra("serviceResponseUpdat", 0) != 0){
					updateProgress(intent.getLongExtra("serviceResponseUpdat", 0));
				}
				else if (intent.getLongExtra("serviceResponseTotal", -1) != -1){
					setTotal(intent.getLongExtra("serviceResponseTotal", 0));
				}
				else if (intent.getBooleanExtra("uploadFailed", false) == true) {
					Log.i("log.mibetec","powinien sie pokazac alert..");
					updateInfo();
					String path = intent.getStringExtra("imgUri");
					String id = intent.getStringExtra("uploadId");
					String name = intent.getStringExtra("imageName");
					showAlertUploadFailed(name,id,path);
				}
			}
		}
	}

	private void updateInfo() {
		// At zero or below, the one-shot success flag shows the success layout and is cleared,
		// otherwise all status layouts hide; queue is then reset so a negative count does not
		// persist.
		if (queue <= 0) {
			if (uploadSuccesfull == true) {
				uploadSuccesfull = false;
				showSuccess();
			} else {
				getLayout(R.id.successLayout).setVisibility(View.GONE);
				getLayout(R.id.abortLayout).setVisibility(View.GONE);
				getLayout(R.id.infoLayout).setVisibility(View.INVISIBLE);
			}
		queue = 0;
		}
		else {
			showInfo();
		}
	}

	private void updateProgress(long num) {
		Log.i("log.mibetec", String.valueOf(num));
		getTextView(R.id.sent).setText(getMbFromBytes(num));
		// Percent of total: 524288 bytes sent of 1048576 gives 0.5 × 100 = 50.
		getProgressBar(R.id.progressBar).setProgress(
				(int) (((float) num / total) * 100));
	}

	private void showSuccess() {
		getLayout(R.id.abortLayout).setVisibility(View.GONE);
		getLayout(R.id.infoLayout).setVisibility(View.INVISIBLE);
		getLayout(R.id.successLayout).setVisibility(View.VISIBLE);
	}

	private void showInfo() {
		getLayout(R.id.abortLayout).setVisibility(View.GONE);
		getLayout(R.id.successLayout).setVisibility(View.GONE);
		getLayout(R.id.infoLayout).setVisibility(View.VISIBLE);
		getTextView(R.id.info).setText(
				getText(R.string.main_activity_info_text) + " 1 of " + queue);
		// Resets the sent text and bar for a new upload; setTotal later fills in the size.
		getTextView(R.id.sent).setText(String.valueOf(0));
		getProgressBar(R.id.progressBar).setMax(100);
		getProgressBar(R.id.progressBar).setProgress(0);

	}

	private void setTotal(long total) {
		showInfo();
		Log.i("log.mibetec", "Total: " + String.valueOf(total));
		this.total = total;
		getTextView(R.id.total).setText("of " + getMbFromBytes(total));
		getProgressBar(R.id.progressBar).setMax(100);
		getProgressBar(R.id.progressBar).setProgress(0);
	}

	private String getMbFromBytes(long num) {
		// Divides by 1048576 (bytes per megabyte) and cuts to two decimals: 3000000 bytes gives
		// 2.861023, trimmed to "2.86MB".
		String tmp = new BigDecimal(String.valueOf(num / (float) (1048576))).toPlainString();
		// keep at most two decimals; shorter values like "0.5" stay whole
		return tmp.substring(0, Math.min(tmp.length(), tmp.indexOf(".") + 3)) + "MB";
	}

	public void onCancelClicked(View view) {

		Intent intent = new Intent(MainActivity.this, MibetecUploadService.class);
		// Asks the service to stop, then zeroes the local queue and shows the abort layout at once
		// without waiting for a broadcast.
		intent.setAction("Stop");
		startService(intent);

		queue = 0;
		getLayout(R.id.abortLayout).setVisibility(View.VISIBLE);
		getLayout(R.id.successLayout).setVisibility(View.GONE);
		getLayout(R.id.infoLayout).setVisibility(View.INVISIBLE);
	}

}
