/*
 * Reopens the app from a push notification. Given a "pushUserId" extra, it logs the stored user
 * back in with the device's GCM registration id and then opens that user's details. Without the
 * extra it goes to Midevo; without a connection it only shows a toast and finishes. The login runs
 * in an AsyncTask, and its result, handled on the UI thread, replaces the local user row before
 * navigation, so this screen never shows anything itself.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import de.midevo.library.DatabaseHandler;
import de.midevo.library.UserFunctions;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushLogin  extends Activity {
	ConnectionDetector cd;
	String PushUserId = null;
	private static String KEY_SUCCESS = "success";
	private static String KEY_UID = "uid";
	private static String KEY_NAME = "nick";
	private static String KEY_BILD = "pic";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Netzwerkzugriff im UI-Thread erlauben
		if (Build.VERSION.SDK_INT > 8)
		{
		   StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		   StrictMode.setThreadPolicy(policy);
		}
		
		Intent iin= getIntent();
        Bundle b = iin.getExtras();

        if(b!=null) {
            // PushUserId stays null if there are no extras or the extra is missing, which leads to
            // the Midevo branch below.
            PushUserId =(String) b.get("pushUserId");
        }
        
        Log.i("Push_Login", "Push_User-ID: " + PushUserId);
		
        if(PushUserId == null)
        {
        	Intent Ende = new Intent(getApplicationContext(), Midevo.class);
            Ende.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(Ende);
            finish();
        }
        else
        {
        cd = new ConnectionDetector(getApplicationContext());
        
        // Check for Internet Connection
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			Toast.makeText(getBaseContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			final String regId = GCMRegistrar.getRegistrationId(this);
			// An empty registration id means the device is not yet registered, so registration is
			// requested.
			if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			Log.v("Registration", "NEU");
			} else {
			Log.v("Registration", "Already registered, regId: " + regId);
			}
			
			DatabaseHandler ud = new DatabaseHandler(getApplicationContext());
	        // User in der DB wird gesucht
	        HashMap<String, String> userdata = ud.getUserDetails();
	        String usernickname = userdata.get("name");
	        // The value stored under created_at is sent as the second login argument and is
	        // written back unchanged into the new row.
	        String userpasswort = userdata.get("created_at");
	        
	        // Login wird durchgeführt.
	        UserFunctions userFunction = new UserFunctions();
	        // the login runs off the UI thread; its answer is handled once it is there
	        new AsyncTask<Void, Void, JSONObject>() {
	        	protected JSONObject doInBackground(Void... none) {
	        JSONObject json = userFunction.loginUser(usernickname, userpasswort, regId);
	        
	        		return json;
	        	}
	        	protected void onPostExecute(JSONObject json) {
			// Check for login response
	        try {
	            // getString throws JSONException when success is absent, and the catch then only
	            // finishes the screen.
	            if (json.getString(KEY_SUCCESS) != null) {
	            	String res = json.getString(KEY_SUCCESS); 
	            	if(Integer.parseInt(res) == 1){
	            		// Daten für die DB
	            		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
	            		JSONObject json_user = json.getJSONObject("user");
	            		
	            		// Display Width
			    		String Width = String.valueOf(getWindowManager().getDefaultDisplay().getWidth());
			    		// Clear all previous data in database
	            		userFunction.logoutUser(getApplicationContext());
	            		// User wird gespeichert
	                    db.addUser(json_user.getString(KEY_NAME), json.getString(KEY_UID), userdata.get("created_at"), json_user.getString(KEY_BILD), Width, regId, "1");
	                	
	                    Intent details = new Intent(getApplicationContext(), GetUserDetails.class);
	                    details.putExtra("user_nr",PushUserId);
	                    details.putExtra("schalter",0);
	                    details.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                    startActivity(details);
	                    finish();
	                		
	            	}
	            	else
	            	{
	            		// Any success value other than 1 marks the stored user offline and returns
	            		// to the Midevo screen.
	            		ud.setUserOffline();
	            		Intent Ende = new Intent(getApplicationContext(), Midevo.class);
	                    Ende.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                    startActivity(Ende);
	                    finish();
	            	}
	            }
	        } catch (JSONException e1) {
	            e1.printStackTrace();
	            finish();
	        }
	        	}
	        }.execute();
		}
        }
	
	}

}
