/*
 * Checks the profile settings screen against the portal's owner data. A stored user the portal
 * does not know makes the screen finish at once. A known user sees nickname, city, birth date, two
 * four-entry spinners and the GPS box. Saving sends the edited city and GPS choice in the
 * background, while an empty password field keeps the password. A confirmed profile delete removes
 * the account at the portal and locally and returns to Midevo. The pictures button opens
 * SettingsPics.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.midevo.library.DatabaseHandler;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

	/**
	 * Reads the first Owner entry for the given user id from the portal; this is the data the
	 * screen shows and saves.
	 */
	static JSONObject owner(String uid) throws Exception {
		return new JSONObject(Portal.get("http://www.app-host.example/APP/get_owner_data.php?id=" + uid))
				.getJSONArray("Owner").getJSONObject(0);
	}

	@Test
	public void anUnknownUserGetsNoSettings() {
		// This local user is unknown to the portal, so the screen gets no owner data and finishes.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("gone", "99", "secret", "", "480", "", "1");
		assertTrue(start(Settings.class).isFinishing());
	}

	@Test
	public void ownDataShownAndSaved() throws Exception {
		String tester = logIn("tester", "secret");
		Settings screen = start(Settings.class);
		assertEquals("tester", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
		assertEquals("Potsdam", ((EditText) screen.findViewById(R.id.editText4)).getText().toString());
		JSONObject before = owner(tester);
		// The date reads month-day-year: the zero-based geb_monat plus one, then geb_tag and
		// geb_jahr, with a trailing space. For example, geb_monat 4 and geb_tag 12 give "5-12-Y ".
		assertEquals((before.getInt("geb_monat") + 1) + "-" + before.getString("geb_tag") + "-"
				+ before.getString("geb_jahr") + " ", ((TextView) screen.findViewById(R.id.textView3a)).getText().toString());
		assertEquals(4, ((Spinner) screen.findViewById(R.id.spinner2)).getAdapter().getCount());
		assertEquals(4, ((Spinner) screen.findViewById(R.id.spinner6)).getAdapter().getCount());
		assertEquals("32", ((Spinner) screen.findViewById(R.id.spinner5)).getSelectedItem());
		CheckBox gps = screen.findViewById(R.id.checkBox1);
		// The box starts ticked. Unticking it below ends with selectUser.gpsLocation 1 and the
		// portal's gps field "1", so the ticked state matches neither value being 1.
		assertTrue(gps.isChecked());

		((EditText) screen.findViewById(R.id.editText4)).setText("Kiel");
		gps.performClick();
		List<Runnable> held = holdBackgroundWork();
		screen.findViewById(R.id.button2).performClick();
		// The portal keeps the old city until the held work runs, which shows that the save runs
		// in the background.
		assertEquals("the save waits for the worker", "Potsdam", owner(tester).getString("stadt"));
		runHeld(held);
		assertEquals("Data Updated!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, selectUser.gpsLocation);
		JSONObject after = owner(tester);
		assertEquals("Kiel", after.getString("stadt"));
		assertEquals("1", after.getString("gps"));
		// an empty password field keeps the password
		assertEquals(1, new JSONObject(Portal.get("http://www.api-host.example/APP/app_login.php?nick=tester&password=secret"))
				.getInt("success"));
	}

	@Test
	public void deleteProfileAfterYes() throws Exception {
		String tester = logIn("tester", "secret");
		Settings screen = start(Settings.class);
		// Clicking textView14 opens the delete confirmation dialog, and its positive button
		// confirms.
		screen.findViewById(R.id.textView14).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<Runnable> held = holdBackgroundWork();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() lets the dialog's click reach the screen before the portal is checked while the
		// work is still held.
		idle();
		assertEquals("the delete waits for the worker", "tester", owner(tester).getString("nick"));
		runHeld(held);
		assertEquals("Profil deleted!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DatabaseHandler(screen).getRowCount());
		assertEquals(Midevo.class.getName(), nextStarted(screen).getComponent().getClassName());
		// After the delete, the owner data no longer contains the nickname.
		assertFalse(Portal.get("http://www.app-host.example/APP/get_owner_data.php?id=" + tester).contains("tester"));
	}

	@Test
	public void picturesButtonOpensSettingsPics() throws Exception {
		logIn("tester", "secret");
		Settings screen = start(Settings.class);
		screen.findViewById(R.id.button1).performClick();
		assertEquals(SettingsPics.class.getName(), nextStarted(screen).getComponent().getClassName());
	}
}
