/*
 * Entry point for images shared from other apps with ACTION_SEND. If the user is not logged in, it
 * first runs LoginActivity for a result and shares only on RESULT_OK. Otherwise it goes straight
 * to ExplorerActivity with the shared URI, a derived name and pickMethod 999, so the path is
 * resolved through the media store. Whatever ExplorerActivity returns, this activity then
 * finishes.
 */
package com.mibetec;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class MibetecShareActivity extends ActivityBase {

	Intent intent;
    String action;
    Bundle extras;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        extras = intent.getExtras();
        action = intent.getAction();
        Log.i("log.mibetec", "MibetecShare onCreate()");
        if(!config.isLoggedIn()){
        	Log.i("log.mibetec", "MibetecShare notLoggedIn");
    		Intent i = new Intent(this, LoginActivity.class);
    		i.putExtra("loginForResult", true);
    		startActivityForResult(i,555);
    		
        }
        else{
        	Log.i("log.mibetec", "MibetecShare loggedIn()");
        	share();
        }
    }

    private void share(){
        // Other actions or a missing EXTRA_STREAM start nothing, leaving this activity open.
        if(Intent.ACTION_SEND.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)){
        	Log.i("log.mibetec", "MibetecShare share()");
            Uri sharedImageUri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
            Intent exploreIntent = new Intent(MibetecShareActivity.this,
    				ExplorerActivity.class);
    		exploreIntent.putExtra("imgUri", sharedImageUri);
    		exploreIntent.putExtra("imageName", getImageNameFromURI(sharedImageUri.toString()));
    		exploreIntent.putExtra("pickMethod", 999);
    		startActivityForResult(exploreIntent, 1832);
        }
    }
    
    /**
     * Same lookup as in ImageViewActivity: last segment of the DATA column, else File.getName of
     * the URI string, else "Image".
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
		if (requestCode == 1832) {
			finish();
		}
		else if (requestCode == 555) {
			// Any result other than RESULT_OK, such as backing out of login, closes the share
			// without uploading.
			if(resultCode == RESULT_OK){
				share();
			}
			else
				finish();
		}
	}
    
}
