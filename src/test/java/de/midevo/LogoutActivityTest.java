/*
 * Checks that opening LogoutActivity undoes a login in three places. It cancels the scheduled
 * location alarm, sets the local user's online field to 0, and removes the user from the portal's
 * online list. It then returns to Midevo.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import de.midevo.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogoutActivityTest extends AppTestCase {

	@Test
	public void logoutCancelsTimerAndGoesOfflineHereAndAtThePortal() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		logIn("tester", "secret");
		new GPSLocationTimer().SetAlarm(app);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// The user must be in the online list first, otherwise their later absence would prove
		// nothing.
		assertTrue(Portal.get("http://www.app-backend.example/APP/get_online_user.php?id=1&page=2").contains("tester"));

		LogoutActivity logout = start(LogoutActivity.class);
		// A null next alarm means the alarm set just above was cancelled.
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		assertEquals("0", new DatabaseHandler(app).getUserDetails().get("online"));
		assertFalse(Portal.get("http://www.app-backend.example/APP/get_online_user.php?id=1&page=2").contains("tester"));
		assertEquals(Midevo.class.getName(), nextStarted(logout).getComponent().getClassName());
	}
}
