/*
 * loginUser POSTs the nick, password and registration id to the login script through JSONParser2
 * and returns the answer unchanged, or an empty object on failure. logoutUser only deletes the
 * stored user rows and sends nothing to the portal.
 */
package de.midevo.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/** Login at the portal and the local logout that clears the stored user. */
public class UserFunctions {

	private static String loginURL = "https://www.api-host.example/APP/app_login.php";

	private JSONParser2 jsonParser = new JSONParser2();

	public JSONObject loginUser(String nick, String password, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nick", nick));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("regId", regId));
		return jsonParser.makeHttpRequest(loginURL, "POST", params);
	}

	public void logoutUser(Context context) {
		new DatabaseHandler(context).resetTables();
	}
}
