/*
 * Asks the portal whether a stored user id is still logged in, by POSTing to the relogin URL and
 * reading back a body that should be one integer. The same number is also written to
 * selectUser.newMessage, which the menus use to pick the mail icon. check blocks on the network on
 * whichever thread calls it.
 */
package de.midevo;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CheckLogin {

    private static String Rel_URL = "https://www.api-host.example/APP/app_reLogin.php?id=";
    
    InputStream iss = null;
    int ReOnline=0;

    public boolean check(String userUId, String Position) {
    	
		// Relaxes the thread policy so the blocking request below is allowed even when check is
		// called from the main thread.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			}
   	 
		HttpClient httpclient = new DefaultHttpClient();
				
		// Position is appended raw after the id, so id 42 with "&lat=0&long=0" gives
		// "...?id=42&lat=0&long=0".
		String http_request=Rel_URL+userUId+Position;
		Log.d("Http ReLogin request send to PORTAL:","" + http_request);
		HttpPost httppost = new HttpPost(http_request);
	    try {
	          HttpResponse response = httpclient.execute(httppost);
	          
	          Log.d("Http ReLogin from PORTAL:","" + response.toString());
	          
	          HttpEntity httpEntity = response.getEntity();
	          iss = httpEntity.getContent();
	          } catch (ClientProtocolException e) {

	          } catch (IOException e) {

	          }
	     
	          // On a fresh instance whose request failed, iss is still null, so reading throws and
	          // ends in the catch below.
	          try {
	          BufferedReader reader = new BufferedReader(new InputStreamReader(iss,"iso-8859-1"),8);
	          StringBuilder sb = new StringBuilder();
	          String line = null;
	          // Lines are joined with no separator, so the whole body must form one integer for
	          // the parse below.
	          while ((line = reader.readLine()) != null) {
	          sb.append(line);
	          }
	          iss.close();

	          Log.d("Http ReLogin from PORTAL:","" + sb.toString());
	          
	          ReOnline=Integer.parseInt(sb.toString());
	          
	          selectUser.newMessage=Integer.parseInt(sb.toString());
	          
	          } catch (Exception e) {
	          Log.e("Buffer Error", "Error converting result " + e.toString());
	          // no answer, or none that is a number: the login is not confirmed
	          return false;
	          }

	          // Any number other than 10 confirms the login: a body of "3" returns true and "10"
	          // returns false.
	          return ReOnline!=10;
}
    
}
