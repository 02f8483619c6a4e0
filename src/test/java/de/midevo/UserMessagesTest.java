package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserMessagesTest extends AppTestCase {

	static View messagesTab(UserDetailMenu screen) {
		return (View) screen.findViewById(R.id.messagelist).getParent();
	}

	@Test
	public void sentMessageReachesThePartnerUnread() throws Exception {
		String tester = logIn("tester", "secret");
		UserDetailMenu screen = start(UserDetailMenu.class, UserDetailMenuTest.profile("1", "anna", "1"));
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		ListView messages = screen.findViewById(R.id.messagelist);
		assertEquals(3, messages.getCount());
		assertTrue(rowText(messages, 0, R.id.message_an).endsWith("Hello tester, welcome!"));
		assertTrue(rowText(messages, 1, R.id.message_von).endsWith("Hi anna"));

		selectUser.messageText.setText("Nice to meet you");
		List<Runnable> held = holdBackgroundWork();
		messagesTab(screen).findViewById(R.id.message_send).performClick();
		assertFalse("the message waits for the worker",
				Portal.get("https://www.gallery.example/APP/get_messages.php?id=1").contains("Nice to meet you"));
		runHeld(held);
		Intent back = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), back.getComponent().getClassName());
		assertEquals("1", back.getStringExtra("fragment"));

		JSONObject annasList = new JSONObject(Portal.get("https://www.gallery.example/APP/get_messages.php?id=1"));
		JSONObject withTester = annasList.getJSONArray("messages").getJSONObject(0);
		assertEquals(tester, withTester.getString("user_id"));
		assertEquals("Nice to meet you", withTester.getString("msg_last"));
		assertEquals("0", withTester.getString("msg_status"));
	}

	@Test
	public void backOnTheFirstProfileAMessageGoesToThatUser() throws Exception {
		String tester = logIn("tester", "secret");
		ActivityController<UserDetailMenu> anna = Robolectric.buildActivity(UserDetailMenu.class,
				UserDetailMenuTest.profile("1", "anna", "1")).setup().pause().stop();
		Robolectric.buildActivity(UserDetailMenu.class, UserDetailMenuTest.profile("2", "ben", "1")).setup()
				.pause().stop().destroy();
		anna.restart().resume();
		idle();

		selectUser.messageText.setText("Back to you");
		messagesTab(anna.get()).findViewById(R.id.message_send).performClick();
		JSONObject withTester = new JSONObject(Portal.get("https://www.gallery.example/APP/get_messages.php?id=1"))
				.getJSONArray("messages").getJSONObject(0);
		assertEquals(tester, withTester.getString("user_id"));
		assertEquals("Back to you", withTester.getString("msg_last"));
	}

	@Test
	public void clapsAreSentOnceAndPlayInTheirRow() throws Exception {
		String tester = logIn("tester", "secret");
		UserDetailMenu screen = start(UserDetailMenu.class, UserDetailMenuTest.profile("1", "anna", "1"));
		View tab = messagesTab(screen);
		View menu = tab.findViewById(R.id.user_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		menu.performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.sliding1).getVisibility());

		List<Runnable> held = holdBackgroundWork();
		tab.findViewById(R.id.list_claps_2).performClick();
		assertEquals("the claps wait for the worker", "1", UserDetailMenuTest.ticket(tester, "1").getString("klaps_allowed"));
		runHeld(held);
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals("0", UserDetailMenuTest.ticket(tester, "1").getString("klaps_allowed"));
		ListView messages = screen.findViewById(R.id.messagelist);
		assertEquals(4, messages.getCount());
		ViewGroup claps = (ViewGroup) row(messages, 3).findViewById(R.id.klaps_von);
		assertEquals(View.VISIBLE, claps.getVisibility());
		ShowGifView gif = (ShowGifView) claps.getChildAt(0);
		waitFor(() -> gif.gif != null);
		// bound again, as a recycled row is, the row still plays one animation
		messages.getAdapter().getView(3, row(messages, 3), messages);
		assertEquals(1, claps.getChildCount());
	}

	@Test
	public void friendshipRequestAnsweredYes() throws Exception {
		String tester = logIn("tester", "secret");
		Portal.get("http://www.photo-portal.example/APP/app_ask_friend.php?id=2-" + tester);
		UserDetailMenu screen = start(UserDetailMenu.class, UserDetailMenuTest.profile("2", "ben", "1"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		List<Runnable> held = holdBackgroundWork();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("the answer waits for the worker", null, nextStarted(screen));
		assertFalse(Portal.get("http://www.api-host.example/APP/get_friends.php?id=" + tester).contains("\"nickname\":\"ben\""));
		runHeld(held);
		assertTrue(Portal.get("http://www.api-host.example/APP/get_friends.php?id=" + tester)
				.contains("\"nickname\":\"ben\""));
		assertEquals("1", nextStarted(screen).getStringExtra("fragment"));
	}
}
