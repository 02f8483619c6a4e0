/*
 * Shows a web page in a WebView and carries the app's common options menu. onCreate loads the
 * fixed address with JavaScript and automatic image loading turned on. onCreateOptionsMenu adapts
 * two items to static flags on selectUser. Each menu choice and the back key start another screen
 * and finish this one, so this activity is never kept beneath the screen it opens.
 */
package de.midevo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

public class Impressum extends Activity {

	/**
	 * Held so onCreate can configure the view once and load the page into it.
	 */
	private WebView browser;
	private static String url	= "http://www.app-host.example/APP/app_impress.php?ver=1.0.2014";
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.midevo, menu);
		
		MenuItem location = menu.findItem(R.id.location);
		
		// The location item is shown only while selectUser.gpsLocation is 0; any other value hides
		// it.
		if(selectUser.gpsLocation == 0){
			location.setVisible(true);
		}else{
			location.setVisible(false);
		}
		
		MenuItem mail = menu.findItem(R.id.new_mail);
		// Any non-zero newMessage value switches the mail icon to the new-mail drawable; the flag
		// is read only when the menu is built.
		if (selectUser.newMessage != 0) {
			mail.setIcon(getResources().getDrawable(R.drawable.ic_action_new_email));
		}else{
			mail.setIcon(getResources().getDrawable(R.drawable.ic_action_email));

		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is ignored and true is always returned, so even unmatched items
		// count as handled.
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId()) {
		case R.id.location:
			Intent start0 = new Intent(getApplicationContext(),	GPSuserListing.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
			// clears what lies above it, instead of stacking a new copy.
			start0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start0);
			finish();
			break;
		case R.id.new_mail:
			Intent start01 = new Intent(getApplicationContext(),	MessageListing.class);
			start01.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start01);
			finish();
			break;
		case R.id.Menu_Online:
			Intent start = new Intent(getApplicationContext(),	AllOnlineUserListing.class);
			start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start);
			finish();
			break;			
		case R.id.Menu_Bilder:
			Intent start4 = new Intent(getApplicationContext(),	NewUserPictures.class);
			start4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start4);
			finish();
			break;
		case R.id.Menu_Visitors:
			Intent start5 = new Intent(getApplicationContext(),VisitorListing.class);
			start5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start5);
			finish();
			break;
		case R.id.Menu_Messages:
			Intent start6 = new Intent(getApplicationContext(),	MessageListing.class);
			start6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start6);
			finish();
			break;
		case R.id.Menu_Friends:
			Intent start7 = new Intent(getApplicationContext(),FriendListing.class);
			start7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start7);
			finish();
			break;
		case R.id.Menu_Settings:
			Intent start8 = new Intent(getApplicationContext(),	Settings.class);
			start8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start8);
			finish();
			break;
		case R.id.Menu_Info:
			Intent start9 = new Intent(getApplicationContext(),	Impressum.class);
			// setFlags with CLEAR_TOP alone replaces all flags. Because the target is this class,
			// the screen is started anew and the current instance then finishes, which reloads the
			// page.
			start9.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(start9);
			finish();
			
			break;
		case R.id.Menu_Logout:
			Intent start10 = new Intent(getApplicationContext(),LogoutActivity.class);
			start10.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(start10);
			finish();
			break;	
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// do something on back.
		Intent start = new Intent(getApplicationContext(), AllOnlineUserListing.class);
		start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(start);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impressum);
                
        browser = (WebView) findViewById(R.id.webView1);
        // JavaScript must be on for the loaded page's scripts to run; the inside-overlay scroll
        // bars are drawn over the content, so they take no layout width.
        browser.getSettings().setLoadsImagesAutomatically(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        browser.loadUrl(url);
        
	}

	
}
