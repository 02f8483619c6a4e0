/*
 * An Activity that shows one fixed web page in the layout's WebView with images loaded; it only
 * loads that page when created.
 */
package de.midevo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The portal's impressum for a visitor who is not logged in, opened from Register. */
public class ImpressumOut extends Activity {

	// the impressum page Register names
	private static String url = "http://www.app-backend.example/APP/app_impress.php";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.impressum);

		WebView browser = (WebView) findViewById(R.id.webView1);
		browser.getSettings().setLoadsImagesAutomatically(true);
		browser.loadUrl(url);
	}
}
