/*
 * Runs a short-lived screen that signs in to Facebook and then acts on the code in its launching
 * intent: it posts a generic status (1), posts a score status built from the message extra (2), or
 * logs out (3). onCreate checks connectivity, and connectToFacebook restores a saved session or
 * starts a login. loginSuccess hands the session to a background task that makes the network call.
 * That task then moves to the UI thread, where it dismisses the progress dialog, sets game flags
 * or grants a bonus, and finishes the activity.
 */
package com.velteno.beetlebreaker.android.rowgplay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.velteno.beetlebreaker.GdxGame;
import com.velteno.beetlebreaker.android.rowgplay.shop.PurchaseDatabase;
import com.velteno.beetlebreaker.helpers.CustomScanner;
import com.easy.facebook.android.apicall.GraphApi;
import com.easy.facebook.android.error.EasyFacebookError;
import com.easy.facebook.android.facebook.FBLoginManager;
import com.easy.facebook.android.facebook.Facebook;
import com.easy.facebook.android.facebook.LoginListener;

import java.util.Locale;

public class FacebookActivity extends Activity implements LoginListener {
	private FBLoginManager fbLoginManager;
	private ProgressDialog progressDialog;
	private String message, string;
	private int action;
	public static String PACKAGE_NAME = null;
	private PurchaseDatabase mPurchaseDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social);
		PACKAGE_NAME = getApplicationContext().getPackageName();
		try {
			ConnectivityManager cMgr = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cMgr.getActiveNetworkInfo();	

			// When no network is active, the NetworkInfo is null, so this line throws; the catch
			// below then shows a toast and finishes.
			if(netInfo.getState().toString().equals("CONNECTED"))
			{
				connectToFacebook();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "No connection available", Toast.LENGTH_SHORT).show();
				this.finish();
			}	
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Connection refused", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}

	public void connectToFacebook(){
		String[] permissions = {"publish_stream"};
		Intent intent = getIntent();
		message = intent.getStringExtra("message");
		// A missing action extra reads as -1.
		action = intent.getIntExtra("action", -1);

		if (message != null) {
			CustomScanner sc = new CustomScanner(message);
			sc.useDelimiter("-");
			int x = sc.nextInt();
			int y = sc.nextInt();
			int z = sc.nextInt();
			string = String.format(Locale.US, "Yay! I scored %d points on level %d, stage %d!", x, y,
					z);		
		}

		fbLoginManager = new FBLoginManager(this, R.layout.social, "YOUR_FACEBOOK_APP_ID", permissions);
		if(fbLoginManager.existsSavedFacebook()){
			fbLoginManager.loadFacebook();
		}else{
			// Logout (3) needs an existing session, so without one the activity reports that and
			// closes instead of prompting a login.
			if(action == 3) {
				fbLoginManager.displayToast("You are not logged in Facebook");
				this.finish();
			}else{
				fbLoginManager.login();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		fbLoginManager.loginSuccess(data);	
	}

	@Override
	public void loginSuccess(Facebook facebook) {
		new LoginSuccess().execute(facebook);	
	}

	@Override
	public void logoutSuccess() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fbLoginManager.displayToast("Logout Success!");			
			}
		});
	}

	@Override
	public void loginFail() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fbLoginManager.displayToast("Login Failed!");
			}
		});
	}

	private class LoginSuccess extends AsyncTask<Facebook, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before doInBackground starts; the runnable at the end of
			// doInBackground dismisses it.
			progressDialog = ProgressDialog.show(FacebookActivity.this, "Facebook", "Please, wait...");
		}

		@Override
		protected Void doInBackground(final Facebook... params) {
			Facebook facebook = params[0];
			GraphApi graphApi = new GraphApi(facebook);
			try {
				// The store link appended to each post is built from PACKAGE_NAME, which onCreate
				// sets before this task can run.
				switch(action){
				case 1:	
					graphApi.setStatus("Playing Beetle Breaker today. Totally awesome and fun! Nice way to chill too!" +
							"\nhttps://play.google.com/store/apps/details?id="+PACKAGE_NAME,
							"https://cdn.example/ic_launcher.png");
					break;
				case 2:
					graphApi.setStatus(string+"\n"+
							"https://play.google.com/store/apps/details?id="+PACKAGE_NAME,
							"https://cdn.example/ic_launcher.png");
					break;
				case 3:
					try {
						fbLoginManager.logout(facebook);
					} catch (EasyFacebookError e) {
						// A logout error is only printed, so the flow still reaches the closing
						// runnable, which finishes the activity.
						e.printStackTrace();
					}
				}
			} catch (EasyFacebookError e) {
				// A posting error finishes the activity and returns here, before the success toast
				// and the rewards.
				Log.d("TAG: ", e.toString());		
				FacebookActivity.this.finish();
				return null;
			}

			// doInBackground runs off the UI thread, so the dialog, the toasts and finish are
			// handed to runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog.dismiss();
					if(action == 3)
						FacebookActivity.this.finish();
					else {
						if(action == 2) {
							fbLoginManager.displayToast("Successfully posted to Facebook");
							GdxGame.postingPrizeMsgFromGame = true;
							FacebookActivity.this.finish();
						} else {
							fbLoginManager.displayToast("Successfully posted to Facebook");
							mPurchaseDatabase = PurchaseDatabase.getInstance(FacebookActivity.this);
							// The amount comes from parsing "c150" after its first character, so
							// addBonus receives 0 and 150; the current time in milliseconds is
							// then stored as the "facebook" social date.
							mPurchaseDatabase.addBonus(0, Integer.parseInt("c150".substring(1)));
							mPurchaseDatabase.updateSocialDates("facebook", String.valueOf(System.currentTimeMillis()));
							GdxGame.postingPrizeMsg = true;
							FacebookActivity.this.finish();
						}
					}
				}
			});
			return null;
		}
	}
}
