/*
 * Covers the login screen. A correct nickname and password are stored in the local database, the
 * user is marked online, the location alarm is scheduled and the online list opens. A stored user
 * prefills the form, and a stored password the portal rejects shows an error and starts no screen.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import de.midevo.library.DatabaseHandler;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void rightPasswordStoresUserAndOpensOnlineList() {
		LoginActivity login = start(LoginActivity.class);
		// Just opening the screen starts the push registration service, before any button is
		// pressed.
		Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());

		((EditText) login.findViewById(R.id.inputNick)).setText("tester");
		((EditText) login.findViewById(R.id.inputPassword)).setText("secret");
		// Background work is held back here. The empty database right after the click shows that
		// the login only completes once the held work runs.
		List<Runnable> held = holdBackgroundWork();
		login.findViewById(R.id.button1).performClick();
		assertEquals("the login waits for the worker", 0, new DatabaseHandler(login).getRowCount());
		runHeld(held);

		HashMap<String, String> user = new DatabaseHandler(login).getUserDetails();
		assertEquals("tester", user.get("name"));
		assertEquals("8", user.get("uid"));
		assertEquals("secret", user.get("created_at"));
		assertEquals("1", user.get("online"));
		// A successful login leaves the static flags at newMessage 1 and gpsLocation 0. MenuTest
		// shows that these flags drive the options menu.
		assertEquals(1, selectUser.newMessage);
		assertEquals(0, selectUser.gpsLocation);
		AlarmManager alarms = (AlarmManager) login.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertEquals(AllOnlineUserListing.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void storedUserIsPrefilledAndWrongPasswordRefused() {
		// Seeds a local user whose password the portal does not accept, so the prefilled form must
		// fail when submitted.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("tester", "8", "old", "", "480", "", "0");
		LoginActivity login = start(LoginActivity.class);
		EditText nick = login.findViewById(R.id.inputNick);
		EditText password = login.findViewById(R.id.inputPassword);
		assertEquals("tester", nick.getText().toString());
		assertEquals("old", password.getText().toString());

		login.findViewById(R.id.button1).performClick();
		// idle() lets the login attempt finish before the error text is read.
		idle();
		assertEquals("Incorrect nickname/password",
				((TextView) login.findViewById(R.id.login_error)).getText().toString());
		assertEquals(null, nextStarted(login));
	}
}
