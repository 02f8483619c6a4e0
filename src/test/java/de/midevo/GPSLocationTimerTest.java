/*
 * Checks that one firing of the alarm set by GPSLocationTimer makes the app report the device
 * position to the portal. The test logs in, grants fine location permission and leaves only the
 * network provider on, with a known last location. It confirms the user is absent from the
 * portal's nearby list, fires the next scheduled alarm, lets queued work finish, and then expects
 * the user to be listed.
 */
package de.midevo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GPSLocationTimerTest extends AppTestCase {

	@Test
	public void eachAlarmReportsThePosition() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		logIn("tester", "secret");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(53.87);
		here.setLongitude(10.69);
		// GPS is switched off, so the position can only come from the network provider's last
		// known location set below.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		String nearby = "http://www.backend.example/APP/get_distance_users.php?id=1";
		assertFalse(Portal.get(nearby).contains("tester"));

		new GPSLocationTimer().SetAlarm(app);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Only the next scheduled alarm is fired. idle() then lets the work it starts finish
		// before the portal is asked again.
		shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
		idle();
		assertTrue(Portal.get(nearby).contains("tester"));
	}
}
