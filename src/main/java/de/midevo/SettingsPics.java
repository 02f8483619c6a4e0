/*
 * When created, reads the stored user's width and uid and asks the portal for that owner's
 * pictures. It copies the four KEY_ROW fields of each picture into a map and hands the list, with
 * the width, to ImageAdapter2 for the ListView. Back always reopens Settings instead of returning
 * along the back stack.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import de.midevo.library.DatabaseHandler;
import de.midevo.library.JSONParser2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The owner's own pictures, each with its main-picture box and delete button (ImageAdapter2). */
public class SettingsPics extends Activity {

	private static String url = "https://www.app-host.example/APP/get_owner_pictures.php";

	static final String KEY_PICTURES = "user_picture";
	static final String[] KEY_ROW = { "bild_name", "status", "bild_url", "on_pic" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profil_pictures);

		HashMap<String, String> user = new DatabaseHandler(getApplicationContext()).getUserDetails();
		int weite = Integer.parseInt(user.get("width"));
		// A stored width of 0 is replaced by 200 before it reaches the adapter.
		if (weite == 0) {
			weite = 200;
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", user.get("uid")));
		JSONObject json = new JSONParser2().makeHttpRequest(url, "GET", params);
		Log.d("Owner Pictures: ", json.toString());

		ArrayList<HashMap<String, String>> pictureList = new ArrayList<HashMap<String, String>>();
		try {
			// An empty answer from JSONParser2 has no success key, so getInt throws JSONException
			// and the list stays empty. A row that lacks one of the keys ends the loop there, and
			// the rows read before it are kept.
			if (json.getInt("success") == 1) {
				JSONArray pictures = json.getJSONArray(KEY_PICTURES);
				for (int i = 0; i < pictures.length(); i++) {
					JSONObject c = pictures.getJSONObject(i);
					HashMap<String, String> picture = new HashMap<String, String>();
					for (String key : KEY_ROW) {
						picture.put(key, c.getString(key));
					}
					pictureList.add(picture);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.piclist)).setAdapter(new ImageAdapter2(this, pictureList, weite));
	}

	@Override
	public void onBackPressed() {
		Intent settings = new Intent(getApplicationContext(), Settings.class);
		// CLEAR_TOP with SINGLE_TOP reuses a Settings screen already in the stack and removes the
		// screens above it; finish() then closes this one too.
		settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(settings);
		finish();
	}
}
