/*
 * Checks that Impressum and ImpressumOut load their pages into the web view. Both URLs must return
 * a page with the Impressum heading at the portal. ImpressumOut is the one linked from
 * registration.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

public class ImpressumTest extends AppTestCase {

	/**
	 * Reads back the last URL the web view was told to load, so the address can be checked without
	 * rendering a page.
	 */
	static String loaded(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	@Test
	public void impressumPagesLoadInTheWebView() throws Exception {
		logIn("tester", "secret");
		String inside = loaded(start(Impressum.class));
		// The inside page is asked for with a version parameter; the outside page has none.
		assertEquals("http://www.app-host.example/APP/app_impress.php?ver=1.0.2014", inside);
		String outside = loaded(start(ImpressumOut.class));
		assertEquals("http://www.app-backend.example/APP/app_impress.php", outside);
		assertTrue(Portal.get(inside).contains("<h1>Impressum</h1>"));
		assertTrue(Portal.get(outside).contains("<h1>Impressum</h1>"));
	}
}
