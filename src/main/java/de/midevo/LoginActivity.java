/*
 * Shows the login form, pre-filled from the locally stored user when one exists, and signs in
 * against the server when the button is pressed. onCreate first reads the GCM registration id,
 * requesting one when the stored id is empty, and that id is sent along with the nickname and
 * password. The login call runs in an AsyncTask. On success the answer is written to the local
 * database, static status fields on selectUser are set, the GPS alarm is scheduled and the online
 * user listing replaces this screen.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import de.midevo.library.DatabaseHandler;
import de.midevo.library.UserFunctions;

import java.util.HashMap;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private GPSLocationTimer GPSalarm;
	
	Button button1;
	EditText inputNick;
	EditText inputPassword;
	TextView loginErrorMsg;
	ConnectionDetector cd;

	private static String KEY_SUCCESS = "success";
	private static String KEY_UID = "uid";
	private static String KEY_NAME = "nick";
	private static String KEY_MSG_STATUS = "msg_status";
	private static String KEY_GPS_STATUS = "gps_status";
	private static String KEY_BILD = "pic";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Allow network calls on the main thread
		if (android.os.Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
		}

		HttpParams httpParameters = new BasicHttpParams();

		// HttpConnectionParams takes milliseconds, so both limits are four seconds: one for
		// connecting, one for waiting on data.
		int timeoutConnection = 4000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 4000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);



		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// Read once and kept final so the click handler can use it; register does not change this
		// variable, so on a device without an id the login sends the empty string.
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			Log.v("Registration", "NEU");
		} else {
			Log.v("Registration", "Already registered");
		}

		cd = new ConnectionDetector(getApplicationContext());
		// Without a connection only the toast appears; the fields are not bound and no click
		// listener is set, so the button stays inert until the activity is created again.
		if (!cd.isConnectingToInternet()) {

			Toast.makeText(getBaseContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
		} else {

			inputNick = (EditText) findViewById(R.id.inputNick);
			inputPassword = (EditText) findViewById(R.id.inputPassword);
			button1 = (Button) findViewById(R.id.button1);
			loginErrorMsg = (TextView) findViewById(R.id.login_error);

			DatabaseHandler ud = new DatabaseHandler(getApplicationContext());
			int userexist = ud.getRowCount();

			// A stored row pre-fills both fields, the password field taking the created_at entry
			// of the stored details.
			if (userexist > 0) {

				HashMap<String, String> userdata = ud.getUserDetails();

				String usernickname = userdata.get("name");
				String userpasswort = userdata.get("created_at");

				inputNick.setText(usernickname);
				inputPassword.setText(userpasswort);

			}


			button1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					String nick = inputNick.getText().toString();
					String password = inputPassword.getText().toString();
					UserFunctions userFunction = new UserFunctions();
					// the login runs off the UI thread; its answer is handled once it is there
					new AsyncTask<Void, Void, JSONObject>() {
						protected JSONObject doInBackground(Void... none) {
					JSONObject json = userFunction.loginUser(nick, password, regId);

							return json;
						}
						protected void onPostExecute(JSONObject json) {
					try {
						// getString throws JSONException when success is absent, so that case ends
						// in the catch below rather than the else branch.
						if (json.getString(KEY_SUCCESS) != null) {
							loginErrorMsg.setText("");
							String res = json.getString(KEY_SUCCESS);
							// Only the value 1 counts as success; any other number shows the error
							// text and leaves the user on this screen.
							if (Integer.parseInt(res) == 1) {
								DatabaseHandler db = new DatabaseHandler(getApplicationContext());
								JSONObject json_user = json.getJSONObject("user");
								// The display width in pixels is stored with the user as a string;
								// a 720-pixel-wide screen stores 720.
								Display display = getWindowManager().getDefaultDisplay();
								int width = display.getWidth();
								String Width = String.valueOf(width);
								userFunction.logoutUser(getApplicationContext());
								// uid is read from the top level of the response, while nick and
								// pic come from its nested user object; logoutUser has already run
								// at this point.
								db.addUser(json_user.getString(KEY_NAME),
										json.getString(KEY_UID), password,
										json_user.getString(KEY_BILD), Width, regId, "1");

								// Both status values land in static fields of selectUser, where
								// other screens can read them, and must be numeric strings.
								selectUser.newMessage = Integer.parseInt(json
										.getString(KEY_MSG_STATUS));
								selectUser.gpsLocation = Integer.parseInt(json
										.getString(KEY_GPS_STATUS));

								GPSalarm = new GPSLocationTimer();
								GPSalarm.SetAlarm(LoginActivity.this.getBaseContext());

								Intent online = new Intent(
										getApplicationContext(), AllOnlineUserListing.class);
								// CLEAR_TOP with SINGLE_TOP reuses an existing listing instance in
								// the task and removes the activities above it; finish then takes
								// the login screen off the back stack.
								online
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(online);

								finish();
							} else {
								loginErrorMsg.setText("Incorrect nickname/password");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
						}
					}.execute();
				}
			});
		}
	}
	
	@Override
    public void onBackPressed() {
		// super.onBackPressed already finishes this activity; the start screen is then opened in
		// its place.
		super.onBackPressed();
		Intent j = new Intent(getApplicationContext(),
				Midevo.class);
		startActivity(j); 
		finish();
    }

}
