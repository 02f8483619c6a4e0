/*
 * Builds one Apache HttpClient request per call. For POST the parameters form a UTF-8 body, and
 * for any other method they are URL-encoded after a question mark. The response is read as UTF-8
 * and parsed. Network and parse failures are logged and become an empty JSONObject, so callers
 * never see an exception.
 */
package de.midevo.library;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** Sends a GET or POST to a portal script and returns its JSON answer. */
public class JSONParser2 {

	/** The answer, or an empty object when the portal cannot be reached or answers no JSON. */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		HttpClient httpClient = new DefaultHttpClient();
		String body = "";
		try {
			HttpUriRequest request;
			if ("POST".equals(method)) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = post;
			} else {
				String query = URLEncodedUtils.format(params, "UTF-8");
				// With no parameters the URL is used unchanged, without a trailing question mark.
				request = new HttpGet(query.length() == 0 ? url : url + "?" + query);
			}
			HttpResponse response = httpClient.execute(request);
			body = EntityUtils.toString(response.getEntity(), "UTF-8");
			return new JSONObject(body);
		} catch (IOException e) {
			Log.e("JSON Parser", "Request failed " + e.toString());
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + body);
		}
		return new JSONObject();
	}
}
