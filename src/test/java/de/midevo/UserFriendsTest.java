package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

public class UserFriendsTest extends AppTestCase {

	static View friendsTab(UserDetailMenu screen) {
		return (View) screen.findViewById(R.id.button_friend).getParent().getParent();
	}

	@Test
	public void askForFriendshipThenFriendListing() throws Exception {
		String tester = logIn("tester", "secret");
		Portal.get("http://www.api-host.example/APP/app_login.php?nick=carl&password=carl123");
		UserDetailMenu screen = start(UserDetailMenu.class, UserDetailMenuTest.profile("3", "carl", "2"));
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		View tab = friendsTab(screen);
		ListView friends = tab.findViewById(R.id.list);
		assertEquals(1, friends.getCount());
		assertEquals("anna", rowText(friends, 0, R.id.nickname));
		assertEquals("My waist size: 32", rowText(friends, 0, R.id.size));
		assertEquals("Orientation: not specified", rowText(friends, 0, R.id.u_sex));

		tab.findViewById(R.id.user_menu).performClick();
		assertEquals("Start friendship with this user", ((TextView) tab.findViewById(R.id.text10)).getText().toString());
		List<Runnable> held = holdBackgroundWork();
		tab.findViewById(R.id.button_friend).performClick();
		assertFalse("the request waits for the worker", Portal.get(
				"http://www.app-server.example/APP/get_user_messages.php?id=3&user=" + tester).contains("\"friend\":\"1\""));
		runHeld(held);
		assertEquals(FriendListing.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(Portal.get("http://www.app-server.example/APP/get_user_messages.php?id=3&user=" + tester)
				.contains("\"friend\":\"1\""));
	}

	@Test
	public void endFriendship() throws Exception {
		String tester = logIn("tester", "secret");
		UserDetailMenu screen = start(UserDetailMenu.class, UserDetailMenuTest.profile("1", "anna", "2"));
		View tab = friendsTab(screen);
		tab.findViewById(R.id.user_menu).performClick();
		assertEquals("End friendship with this user", ((TextView) tab.findViewById(R.id.text10)).getText().toString());
		tab.findViewById(R.id.button_friend).performClick();
		assertFalse(Portal.get("http://www.api-host.example/APP/get_friends.php?id=" + tester)
				.contains("\"nickname\":\"anna\""));
	}
}
