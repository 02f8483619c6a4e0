/*
 * Start screen offering login, registration and a shop link in the browser. On creation it
 * installs a default uncaught-exception handler that records a crash flag in SharedPreferences,
 * then passes the exception on to the handler that was there before. If the flag is found set on a
 * later creation, it is cleared and the screen is relaunched in a fresh task. Without connectivity
 * it shows a toast and closes.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Toast;

public class Midevo extends Activity {

	private static final String TAG = "Midevo";

	// Preference key marking a crash
	private static final String KEY_APP_CRASHED = "KEY_APP_CRASHED";
	// connection detector class
	ConnectionDetector cd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_midevo_start);

		if (android.os.Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Captured before replacement so the new handler can still hand the exception on to the
		// previous one.
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Setup handler for uncaught exceptions.
		Thread.setDefaultUncaughtExceptionHandler (new Thread.UncaughtExceptionHandler() {
			public void uncaughtException (Thread thread, Throwable e) {
				SharedPreferences.Editor edit = Midevo.this.getSharedPreferences(TAG, MODE_PRIVATE).edit();
				edit.putBoolean(KEY_APP_CRASHED, true);
				edit.apply();

		        if (defaultHandler != null) {
		        	defaultHandler.uncaughtException(thread, e);
		        }
			}
		});

		// The flag is cleared before the relaunch, so the new instance does not relaunch again.
		boolean bRestartAfterCrash = this.getSharedPreferences(TAG, MODE_PRIVATE).getBoolean(KEY_APP_CRASHED, false);
		if (bRestartAfterCrash) {
			SharedPreferences settings = this.getSharedPreferences(TAG, MODE_PRIVATE);
			settings.edit().putBoolean(KEY_APP_CRASHED, false).apply();

			Intent intent = new Intent(this, Midevo.class);
			// NEW_TASK with CLEAR_TASK clears the existing task, this instance included, before
			// the new one starts.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			this.startActivity(intent);
		}
		// creating connection detector class instance
		cd = new ConnectionDetector(getApplicationContext());
		// Check for Internet Connection
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			Toast.makeText(Midevo.this.getBaseContext(), "No Internet Connection!",Toast.LENGTH_SHORT).show();
			this.finish();
		} 
		
	}

	public void buttonLogin(View view) {
		Intent i = new Intent(getApplicationContext(), LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}

	public void buttonRegister(View view) {
		// starte register activity
		Intent i = new Intent(getApplicationContext(), Register.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		finish();
	}
	public void buttonShop(View view) {
		// open shop in browser
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.web-shop.example/shop/mobil/shop.php")));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
