/*
 * Loads one user's profile from the server, using the stored own uid and the user_nr extra, then
 * hands it to UserDetailMenu and finishes without showing a screen of its own. The request runs
 * synchronously inside onCreate. Status 0 marks the user offline and returns to Midevo, status 1
 * fills the user* fields, and a JSON error just closes the activity. The schalter extra decides
 * whether AllOnlineUserListing is started first and which fragment value UserDetailMenu receives.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import de.midevo.library.DatabaseHandler;
import de.midevo.library.JSONParser2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetails extends Activity {

	JSONParser2 jsonParser = new JSONParser2();

	// url to get the user details
	private static String url = "https://www.backend.example/APP/get_user_details.php";

	private static final String KEY_SUCCESS = "success";
	static final String KEY_LOG_MESSAGE = "logmessage";
	static final String KEY_ID = "user_id";
	static final String KEY_USER_NICKNAME = "nickname";
	static final String KEY_USER_OLD = "alter";
	static final String KEY_USER_ORT = "ort";
	static final String KEY_USER_LAND = "land";
	static final String KEY_USER_HOSE = "hose";
	static final String KEY_USER_SIZE = "size";
	static final String KEY_USER_SEX = "sex";
	static final String KEY_USER_BEZI = "bezi";
	static final String KEY_USER_HEAD = "headline";
	static final String KEY_USER_PIC_URL = "thumb_url";
	
	/**
	 * Filled only when the status is 1; for any other non-zero status they stay null and are still
	 * passed on.
	 */
	String userNick;
	String userOld;
	String userOrt;
	String userLand;
	String userHose;
	String userSize;
	String userSex;
	String userBezi;
	String userHead;
	String userBild;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get Intent data user_nr
		Intent intent = getIntent();

		String userId = intent.getStringExtra("user_nr"); 
		// Defaults to 0 when absent, which takes the AllOnlineUserListing path below.
		int schalter = intent.getIntExtra("schalter", 0); 

		DatabaseHandler ud = new DatabaseHandler(getApplicationContext());
		HashMap<String, String> user = ud.getUserDetails();
		String userUid = user.get("uid");

		// building parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", userUid));
		params.add(new BasicNameValuePair("user", userId));

		// Runs on the calling thread before onCreate returns.
		JSONObject json = jsonParser.makeHttpRequest(url, "GET", params);
		// Check your log cat for JSON reponse
		Log.d("Get User Details", json.toString());

		// get json succes tag

		try {
			int success = json.getInt(KEY_SUCCESS);
			// logmessage is read for every response, so one without it counts as a JSON error and
			// closes the activity.
			String logMessage = json.getString(KEY_LOG_MESSAGE);
			// Test your Webside-Message in Logfile
			Log.d("GetUserDetails: ", logMessage);
			// Status 0 ends the session: the user is marked offline and Midevo is opened.
			if (success == 0) {
				// Set user offline in SQlite database
				ud.setUserOffline();
				Intent login = new Intent(getApplicationContext(), Midevo.class);
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(login);
				// Closing all Activities
				finish();
				return;
			}

			if (success == 1) {
				userNick = json.getString(KEY_USER_NICKNAME);
				userOld = json.getString(KEY_USER_OLD);
				userOrt = json.getString(KEY_USER_ORT);
				userLand = json.getString(KEY_USER_LAND);
				userHose = json.getString(KEY_USER_HOSE);
				userSize = json.getString(KEY_USER_SIZE);
				userSex = json.getString(KEY_USER_SEX);
				userBezi = json.getString(KEY_USER_BEZI);
				userHead = json.getString(KEY_USER_HEAD);
				userBild = json.getString(KEY_USER_PIC_URL);
			}                     
		} catch (JSONException e) {
			// On a malformed response nothing is forwarded; the activity simply closes.
			e.printStackTrace();
			finish();
			return;
		} 

		// With schalter 0 the online listing is started first, so UserDetailMenu opens on top of
		// it.
		if (schalter == 0) {
			// Starting new intent Activity is from AllOnline

			Intent h = new Intent(getApplicationContext(), AllOnlineUserListing.class);
			h.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(h);
		}
		Intent in = new Intent(getApplicationContext(), UserDetailMenu.class);
		// sending Users data to next Activity
		in.putExtra(KEY_ID, userId);
		in.putExtra(KEY_USER_NICKNAME, userNick);
		in.putExtra(KEY_USER_OLD, userOld);
		in.putExtra(KEY_USER_ORT, userOrt);
		in.putExtra(KEY_USER_LAND, userLand);
		in.putExtra(KEY_USER_HOSE, userHose);
		in.putExtra(KEY_USER_SIZE, userSize);
		in.putExtra(KEY_USER_SEX, userSex);
		in.putExtra(KEY_USER_BEZI, userBezi);
		in.putExtra(KEY_USER_HEAD, userHead);
		in.putExtra(KEY_USER_PIC_URL, userBild);
		// fragment is "1" on the schalter 0 path and "0" otherwise; GPSuserListing always sends
		// "0".
		if (schalter == 0) {
			in.putExtra("fragment", "1");
		} else {
			in.putExtra("fragment", "0");
		}
		// starting new activity
		startActivity(in);
		// Finishing after both starts keeps this pass-through activity off the back stack.
		finish();
	}
}
