/*
 * Signs the user in, or skips straight to MainActivity when config already holds a token or a
 * saved password. onResume repeats that check each time the screen shows. onLoginClicked validates
 * the fields before LoginTask calls config.login off the UI thread. When launched with
 * loginForResult, a successful login returns RESULT_OK to the caller instead of opening
 * MainActivity.
 */
package com.mibetec;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibetec.reply.exceptions.ReplyErrorException;

import java.io.IOException;

public class LoginActivity extends ActivityBase {

	private ProgressDialog progressDialog;
	private boolean forResult = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.sign_in_message));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

	}

	@Override
	public void onResume() {
		super.onResume();
		
        getTextView(R.id.infoTextView).setVisibility(View.GONE);


		forResult  = getIntent().getBooleanExtra("loginForResult", false);
        
        // Either a stored token or a stored password counts as signed in; otherwise the last user
        // id is prefilled.
        if(!config.getAuthenticationToken().equals("") || !config.getLastPassword().equals("") ){
        	
    		startMainActivity();
        }
        else{
        	if (!config.getLastID().equals(""))
        		getEditText(R.id.loginEditText).setText(config.getLastID());
        }
	}
	

	public void onLoginClicked(View v) {
		String login = getEditText(R.id.loginEditText).getText().toString();
		String password = getEditText(R.id.passwordEditText).getText().toString();

		// Ids shorter than three characters and empty passwords are rejected before any network
		// call.
		if (login == null || login.equals("")  || login.length() < 3) {
			setInfo(getString(R.string.error_userID_format));
		} else {
			if (password == null || password.equals("") ) {
				setInfo(getString(R.string.error_password_format));
			} else {
				new LoginTask().execute(login , password);
			}
		}
	}

	private void setInfo(String message){
		TextView tv = getTextView(R.id.infoTextView);
		tv.setText(message);
		tv.setVisibility(View.VISIBLE);
		
	}
	
	private void startMainActivity(){
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes login from the back stack, so back from MainActivity does not land
		// here.
		finish();
	}

	public void onLearnMoreClicked(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cloudapp.example/mobile"));
		startActivity(browserIntent);
	}

	public class LoginTask extends AsyncTask<String, Void, Boolean> {

		private String info;

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			try {
				if (config.login(strings[0], strings[1])){
					return true;
				}
				info = getString(R.string.error_login_other);
				return false;
				
			} catch (ReplyErrorException e) {
				info = e.getError().getMessage();
			} catch (IOException e) {
				info = getString(R.string.error_connection_problem);
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if(result){
				if(forResult){
					setResult(RESULT_OK);
					finish();
				}
				else
					startMainActivity();
			}
			else{
				setInfo(info);
			}		
		}

	}
}
