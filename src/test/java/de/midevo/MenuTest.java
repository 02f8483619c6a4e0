/*
 * Checks the options menu shared by the main screens. The first test clicks each of ten items on
 * each of eight screens, 80 screen starts in all, and expects the mapped screen to be started. The
 * second test checks that the location item and the mail icon follow the static selectUser flags
 * once the menu is rebuilt.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MenuTest extends AppTestCase {

	@Test
	public void everyMenuItemOfEveryScreenOpensItsScreen() throws Exception {
		logIn("tester", "secret");
		// A LinkedHashMap keeps the items in insertion order, so items are tried in the order
		// written. new_mail and Menu_Messages both lead to MessageListing.
		Map<Integer, Class<?>> items = new LinkedHashMap<>();
		items.put(R.id.location, GPSuserListing.class);
		items.put(R.id.new_mail, MessageListing.class);
		items.put(R.id.Menu_Online, AllOnlineUserListing.class);
		items.put(R.id.Menu_Bilder, NewUserPictures.class);
		items.put(R.id.Menu_Visitors, VisitorListing.class);
		items.put(R.id.Menu_Messages, MessageListing.class);
		items.put(R.id.Menu_Friends, FriendListing.class);
		items.put(R.id.Menu_Settings, Settings.class);
		items.put(R.id.Menu_Info, Impressum.class);
		items.put(R.id.Menu_Logout, LogoutActivity.class);
		Class<?>[] screens = { AllOnlineUserListing.class, FriendListing.class, GPSuserListing.class,
				VisitorListing.class, MessageListing.class, NewUserPictures.class, Settings.class, Impressum.class };
		for (Class<?> screen : screens) {
			for (Map.Entry<Integer, Class<?>> item : items.entrySet()) {
				@SuppressWarnings("unchecked")
				Activity activity = start((Class<Activity>) screen);
				assertTrue(shadowOf(activity).clickMenuItem(item.getKey()));
				Intent opened = nextStarted(activity);
				// The screen's simple name is the assertion message, so a failure names the screen
				// whose menu went wrong.
				assertEquals(screen.getSimpleName(), item.getValue().getName(), opened.getComponent().getClassName());
			}
		}
	}

	@Test
	public void mailIconAndLocationItemFollowTheFlags() throws Exception {
		logIn("tester", "secret");
		Portal.get("http://www.app-server.example/APP/get_user_messages.php?id=8&user=1");
		FriendListing screen = start(FriendListing.class);
		Menu menu = shadowOf(screen).getOptionsMenu();
		assertTrue(menu.findItem(R.id.location).isVisible());
		// Before the flags change, the location item is visible and the plain mail icon is shown.
		assertEquals(R.drawable.ic_action_email, mailIcon(screen));

		// gpsLocation 1 should hide the location item and newMessage 3 should switch to the
		// new-mail icon. invalidateOptionsMenu plus idle() rebuilds the menu so the change becomes
		// visible.
		selectUser.gpsLocation = 1;
		selectUser.newMessage = 3;
		screen.invalidateOptionsMenu();
		idle();
		menu = shadowOf(screen).getOptionsMenu();
		assertFalse(menu.findItem(R.id.location).isVisible());
		assertEquals(R.drawable.ic_action_new_email, mailIcon(screen));
	}
}
