/*
 * Shows a picked or captured image scaled to 90% of screen width and offers to upload it. onCreate
 * parses the imgUri string extra, derives a display name and computes the target width. onResume
 * decodes the bitmap each time, and onPause clears it from the view. Upload forwards the URI, name
 * and pickMethod to ExplorerActivity, and a successful result there finishes this screen with
 * result code 1.
 */
package com.mibetec;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageViewActivity extends ActivityBase {

	private ImageView img;
	private int width;
	private Uri imageUri;
	private String imgName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		img = (ImageView) findViewById(R.id.imageView);

		imageUri = Uri.parse(getIntent().getExtras().getString("imgUri"));
		Log.i("log.mibetec",imageUri.toString());
		imgName = getImageNameFromURI(imageUri.toString());

		getTextView(R.id.imageTittle).setText(imgName);

		// get screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Example: a 1080-pixel-wide screen gives width 972.
		width = (int) (metrics.widthPixels * 0.9);
		Log.i("log.mibetec", "Screen size: " + String.valueOf(width));
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Bitmap bitMap = MediaStore.Images.Media.getBitmap(
					getContentResolver(), imageUri);
			if (bitMap == null)
				throw new IOException("Not a picture: " + imageUri);
			Log.i("log.mibetec","Bitmap size: "+String.valueOf(bitMap.getWidth())+" "+String.valueOf(bitMap.getHeight()));
			// Height keeps the aspect ratio: a 2000x1500 bitmap with width 972 gives ratio 0.75
			// and height 729; only bitmaps wider than width are scaled, narrower ones show as
			// decoded.
			float ratio = (float) bitMap.getHeight() / bitMap.getWidth();
			int height = (int) (width * ratio);
			Log.i("log.mibetec","new height: "+String.valueOf(height));
			
			if (bitMap.getWidth() > width) {
				img.setImageBitmap(Bitmap.createScaledBitmap(bitMap, width,
						height, true));
			} else {
				img.setImageBitmap(bitMap);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			showAlertAndFinishActivity("Can't open " + imgName);
		} catch (IOException e) {
			e.printStackTrace();
			showAlertAndFinishActivity("Can't open " + imgName);
		}
	}

    @Override
    public void onPause() {
        // Drops the bitmap while paused; onResume decodes it again.
        img.setImageBitmap(null);
        super.onPause();
    }
	
    @Override
    public void onBackPressed() {
    	// MainActivity answers RESULT_CANCELED by reopening the gallery or camera.
    	setResult(RESULT_CANCELED, getIntent());
    	finish();
    }

	public void onUploadClicked(View v) {
		Intent exploreIntent = new Intent(ImageViewActivity.this,
				ExplorerActivity.class);
		exploreIntent.putExtra("imgUri", imageUri);
		exploreIntent.putExtra("imageName", imgName);
		// Passes on -1 when the extra was absent, which makes ExplorerActivity's getPath return
		// null.
		exploreIntent.putExtra("pickMethod", getIntent().getIntExtra("pickMethod",-1));	
		startActivityForResult(exploreIntent, 1832);

	}

	/**
	 * Takes the last path segment of the media store DATA column; if the query fails, falls back
	 * to File.getName on the raw URI string, and keeps "Image" if that fails too.
	 */
	private String getImageNameFromURI(String contentUri) {
		String imageName = "Image";
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(Uri.parse(contentUri), proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String tmp = cursor.getString(column_index);
			imageName = tmp.substring(tmp.lastIndexOf("/") + 1, tmp.length());
		} 
		catch (Exception e){
			try{
				File file = new File(contentUri);
				imageName = file.getName();
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return imageName;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1832 && resultCode == RESULT_OK) {
			// Result code 1 is neither RESULT_OK nor RESULT_CANCELED, so MainActivity matches none
			// of its branches and simply shows its own screen again.
			setResult(1);
			finish();
		}
	}

	public void onBackButtonClicked(View v) {
		onBackPressed();
	}
}
