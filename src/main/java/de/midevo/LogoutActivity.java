/*
 * Logs the user out without showing a layout. It cancels the GPS alarm, marks the stored user
 * offline, sends the server a POST whose id query parameter is the stored uid, and returns to the
 * start screen.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.midevo.library.DatabaseHandler;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class LogoutActivity extends Activity {

	private GPSLocationTimer GPSalarm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		GPSalarm = new GPSLocationTimer();
		GPSalarm.CancelAlarm(LogoutActivity.this.getBaseContext()); 
		
		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		db.setUserOffline();
		
		HashMap<String, String> user = db.getUserDetails();
		String uid = user.get("uid");
		
		String urlgps = "https://www.app-server.example/APP/app_logout.php?id=" + uid;

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(urlgps);
		// The request runs on the calling thread and failures are only printed, so navigation to
		// the start screen happens whether or not the server answered.
		try {
			HttpResponse response = httpClient.execute(httpPost);
			Log.d("Http Response:", response.toString());

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}
		

		Intent login = new Intent(getApplicationContext(), Midevo.class);
		login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(login);
		finish();
	}
}
