/*
 * Checks where GetUserDetails sends the app after looking up the user named by the user_nr extra.
 * With schalter 0 it starts the online list and then the profile with fragment 1. With schalter 1
 * it starts only the profile with fragment 0. When the portal answers zero for a user stored only
 * in the local database, without a portal login, it marks that user offline and returns to Midevo.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import de.midevo.library.DatabaseHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class GetUserDetailsTest extends AppTestCase {

	/**
	 * Builds the intent the screen is started with. schalter picks the path: 0 is the push case
	 * and 1 the picture case, as the test names use them.
	 */
	static Intent open(String userNr, int schalter) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), GetUserDetails.class);
		in.putExtra("user_nr", userNr);
		in.putExtra("schalter", schalter);
		return in;
	}

	@Test
	public void fromPushTheOnlineListThenTheMessagesTab() throws Exception {
		logIn("tester", "secret");
		GetUserDetails screen = start(GetUserDetails.class, open("1", 0));
		// the most recent first: the profile over the online list
		Intent profile = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), profile.getComponent().getClassName());
		assertEquals("anna", profile.getStringExtra("nickname"));
		assertEquals("Berlin", profile.getStringExtra("ort"));
		assertEquals("1", profile.getStringExtra("fragment"));
		assertEquals(AllOnlineUserListing.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void fromAPictureTheProfileTabOnly() throws Exception {
		logIn("tester", "secret");
		GetUserDetails screen = start(GetUserDetails.class, open("2", 1));
		Intent profile = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), profile.getComponent().getClassName());
		assertEquals("ben", profile.getStringExtra("nickname"));
		assertEquals("0", profile.getStringExtra("fragment"));
		// A null next intent shows that the picture path starts nothing besides the profile.
		assertNull(nextStarted(screen));
	}

	@Test
	public void portalAnswerZeroLogsOut() {
		// The user is written straight into the local database with no portal login, which makes
		// the portal answer zero.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("tester", "8", "secret", "", "480", "", "1");
		GetUserDetails screen = start(GetUserDetails.class, open("1", 0));
		assertEquals("0", new DatabaseHandler(screen).getUserDetails().get("online"));
		assertEquals(Midevo.class.getName(), nextStarted(screen).getComponent().getClassName());
		// Nothing follows the return to Midevo, so the profile is never opened once the portal
		// answers zero.
		assertNull(nextStarted(screen));
	}
}
