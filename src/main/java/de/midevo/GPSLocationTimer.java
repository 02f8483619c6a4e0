/*
 * A BroadcastReceiver that is also its own alarm. SetAlarm schedules a repeating wake-up broadcast
 * aimed at this class. Each broadcast reads the last known position through GPSTracker and, when
 * there is one, passes it with the stored uid to CheckLogin. CancelAlarm removes the schedule, and
 * it finds the alarm because both methods build an equal PendingIntent.
 */
package de.midevo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.midevo.library.DatabaseHandler;

/** Repeating alarm, set at login and cancelled at logout, that reports the position to the portal. */
public class GPSLocationTimer extends BroadcastReceiver {

	private static final long INTERVAL = AlarmManager.INTERVAL_FIFTEEN_MINUTES;

	@Override
	public void onReceive(Context context, Intent intent) {
		GPSTracker gps = new GPSTracker(context);
		if (gps.canGetLocation()) {
			String uid = new DatabaseHandler(context).getUserDetails().get("uid");
			new CheckLogin().check(uid, "&lat=" + gps.getLatitude() + "&long=" + gps.getLongitude());
		}
	}

	public void SetAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first report comes one interval after the alarm is set, not at once.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL, INTERVAL,
				alarmIntent(context));
	}

	public void CancelAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(context));
	}

	private PendingIntent alarmIntent(Context context) {
		return PendingIntent.getBroadcast(context, 0, new Intent(context, GPSLocationTimer.class), 0);
	}
}
