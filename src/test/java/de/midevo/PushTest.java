/*
 * Runs push messages end to end. GCMIntentService is fed a registration intent and then a message
 * intent. That must produce one notification with id 27, the app's ping sound, a large picture and
 * the sender line as text. Tapping it starts PushLogin, which logs in again in the background,
 * marks the user online with the registration id and opens GetUserDetails for the sender. A failed
 * push login goes offline and back to Midevo, and so does one with no user id.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import de.midevo.library.DatabaseHandler;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestCase {

	/**
	 * Builds a message intent as the push service receives it. The picture URL travels URL-encoded
	 * in picurl, and msgid 27 is the id the notification is later looked up by.
	 */
	static Intent push(String userId) throws Exception {
		return new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("title", "anna sent you a message")
				.putExtra("picurl", URLEncoder.encode("http://www.app-server.example/APP/pic.php?id=9&s=100", "UTF-8"))
				.putExtra("id", userId).putExtra("msgid", "27");
	}

	/**
	 * Builds the PushLogin intent and leaves out pushUserId when the id is null, so the
	 * missing-extra path can be tested.
	 */
	static Intent pushLogin(String userId) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), PushLogin.class);
		return userId == null ? in : in.putExtra("pushUserId", userId);
	}

	@Test
	public void pushNotifiesWithPictureAndSoundAndLeadsToTheProfile() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		logIn("tester", "secret");
		Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", "REG-1")).create().handleIntent();
		// The registration id stored by GCMRegistrar is what the push login later copies into the
		// local user's regId.
		assertEquals("REG-1", GCMRegistrar.getRegistrationId(app));

		Robolectric.buildIntentService(GCMIntentService.class, push("1")).create().handleIntent();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());
		Notification notification = shadowOf(notifications).getNotification(27);
		// The sound is the raw ping resource, addressed by package name and resource id.
		assertEquals("android.resource://de.midevo/" + R.raw.ping, notification.sound.toString());
		assertNotNull(notification.getLargeIcon());
		assertEquals("anna sent you a message", shadowOf(notification).getContentText());

		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PushLogin.class.getName(), tapped.getComponent().getClassName());
		// Held background work keeps PushLogin from starting anything until the re-login has run.
		List<Runnable> held = holdBackgroundWork();
		PushLogin login = start(PushLogin.class, tapped);
		assertEquals("the login waits for the worker", null, nextStarted(login));
		runHeld(held);
		Intent open = nextStarted(login);
		assertEquals(GetUserDetails.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("user_nr"));
		assertEquals("1", new DatabaseHandler(app).getUserDetails().get("online"));
		assertEquals("REG-1", new DatabaseHandler(app).getUserDetails().get("regId"));
	}

	@Test
	public void failedPushLoginGoesOfflineAndToMidevo() {
		// The stored password is one the portal rejects, so the re-login fails and the user is set
		// offline.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("tester", "8", "wrong", "", "480", "", "1");
		PushLogin login = start(PushLogin.class, pushLogin("1"));
		assertEquals("0", new DatabaseHandler(login).getUserDetails().get("online"));
		assertEquals(Midevo.class.getName(), nextStarted(login).getComponent().getClassName());

		// Without pushUserId the screen goes straight back to Midevo.
		PushLogin noUser = start(PushLogin.class, pushLogin(null));
		assertEquals(Midevo.class.getName(), nextStarted(noUser).getComponent().getClassName());
	}
}
