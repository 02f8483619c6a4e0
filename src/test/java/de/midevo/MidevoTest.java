/*
 * Covers Midevo, the start screen. Its three buttons open login, registration and a shop page in
 * the browser, and the login button also finishes the screen. With no active network it shows a
 * toast and finishes. A crash flag in its shared preferences makes it restart itself and clear the
 * flag.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MidevoTest extends AppTestCase {

	@Test
	public void startScreenButtonsOpenLoginRegisterAndShop() {
		Midevo midevo = start(Midevo.class);
		Button login = midevo.findViewById(R.id.buttonLogin);
		assertEquals("Login", login.getText().toString());

		login.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(midevo).getComponent().getClassName());
		assertTrue(midevo.isFinishing());

		// A fresh instance is started for each remaining button, because the login click has
		// already finished the first one.
		Midevo again = start(Midevo.class);
		again.findViewById(R.id.buttonRegister).performClick();
		assertEquals(Register.class.getName(), nextStarted(again).getComponent().getClassName());

		Midevo shop = start(Midevo.class);
		shop.findViewById(R.id.buttonShop).performClick();
		Intent browser = nextStarted(shop);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.web-shop.example/shop/mobil/shop.php", browser.getDataString());
	}

	@Test
	public void withoutConnectionItSaysSoAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info is how the screen sees that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Midevo midevo = start(Midevo.class);
		assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
		assertTrue(midevo.isFinishing());
	}

	@Test
	public void aCrashFlagRestartsMidevo() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Midevo", 0).edit()
				.putBoolean("KEY_APP_CRASHED", true).commit();
		Midevo midevo = start(Midevo.class);
		Intent restart = nextStarted(midevo);
		assertEquals(Midevo.class.getName(), restart.getComponent().getClassName());
		// The flag is read with a default of true, so this only passes if it was written back as
		// false. A removed key would fail.
		assertTrue(!midevo.getSharedPreferences("Midevo", 0).getBoolean("KEY_APP_CRASHED", true));
	}
}
