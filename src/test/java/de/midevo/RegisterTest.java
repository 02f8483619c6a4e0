/*
 * Covers registration. The form offers four countries and a birth date preset to eighteen years
 * before today. With the terms box ticked, a new nickname is registered at the portal, stored
 * locally and followed by the login screen. Without the ticked box, or with a nickname the portal
 * already holds, only a toast appears, nothing is stored and no screen starts. The Impressum link
 * opens ImpressumOut.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.midevo.library.DatabaseHandler;

import java.util.Calendar;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestCase {

	/**
	 * Fills nickname (EditText03), password (EditText01), an e-mail built from the nickname
	 * (EditText02) and the city (EditText04).
	 */
	private static void fill(Register register, String nick) {
		((EditText) register.findViewById(R.id.EditText03)).setText(nick);
		((EditText) register.findViewById(R.id.EditText01)).setText("pw1");
		((EditText) register.findViewById(R.id.EditText02)).setText(nick + "@mail.example");
		((EditText) register.findViewById(R.id.EditText04)).setText("Kiel");
	}

	@Test
	public void registrationStoresUserAndLeadsToLogin() throws Exception {
		Register register = start(Register.class);
		Spinner countries = register.findViewById(R.id.spinner2);
		assertEquals(4, countries.getAdapter().getCount());
		assertEquals("Deutschland", countries.getAdapter().getItem(0));
		Calendar c = Calendar.getInstance();
		// Expected preset: day, month plus one (Calendar months start at 0), then year minus 18,
		// with a trailing space. Day 5 of month index 2 in year Y gives "5.3.(Y-18) ".
		String birth = c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "."
				+ (c.get(Calendar.YEAR) - 18) + " ";
		assertEquals(birth, ((TextView) register.findViewById(R.id.textView3a)).getText().toString());
		register.findViewById(R.id.button3).performClick();
		// The date button opens a picker set to the same preset year; it is dismissed without
		// picking.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(c.get(Calendar.YEAR) - 18, picker.getDatePicker().getYear());
		picker.dismiss();

		fill(register, "newbie");
		// The terms box must be ticked, or registration stops at the terms toast, as the refusal
		// test shows.
		register.findViewById(R.id.checkBox1).performClick();
		register.findViewById(R.id.buttonRegister).performClick();

		assertEquals("Welcome newbie! Please log in.", ShadowToast.getTextOfLatestToast());
		HashMap<String, String> user = new DatabaseHandler(register).getUserDetails();
		assertEquals("newbie", user.get("name"));
		assertEquals("pw1", user.get("created_at"));
		assertEquals(LoginActivity.class.getName(), nextStarted(register).getComponent().getClassName());
		// Logging in at the portal with the new credentials shows the account exists there and not
		// only in the local database.
		assertTrue(Portal.get("http://www.api-host.example/APP/app_login.php?nick=newbie&password=pw1")
				.contains("\"success\":1"));
	}

	@Test
	public void portalRefusalIsShownAndNothingStored() {
		Register register = start(Register.class);
		fill(register, "anna");
		register.findViewById(R.id.buttonRegister).performClick();
		// With the box unticked, the terms toast comes before any nickname check.
		assertEquals("Please accept the terms.", ShadowToast.getTextOfLatestToast());

		register.findViewById(R.id.checkBox1).performClick();
		register.findViewById(R.id.buttonRegister).performClick();
		assertEquals("The nickname anna is already taken.", ShadowToast.getTextOfLatestToast());
		// The taken nickname leaves the local database empty and starts no screen.
		assertEquals(0, new DatabaseHandler(register).getRowCount());
		assertEquals(null, nextStarted(register));
	}

	@Test
	public void impressumLinkOpensImpressumOut() {
		Register register = start(Register.class);
		register.findViewById(R.id.textView2).performClick();
		assertEquals(ImpressumOut.class.getName(), nextStarted(register).getComponent().getClassName());
	}
}
