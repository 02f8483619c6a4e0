/*
 * Drives the online-user screen against the seeded portal. The tests cover paging through the
 * list, what a click on each kind of row starts, the pull-to-refresh reload, the three-minute
 * alive ping and the logout on portal answer 10. The pull helper imitates a gesture by feeding
 * PullToRefreshListView a down, a move and an up at a fixed x.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import de.midevo.library.DatabaseHandler;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AllOnlineUserListingTest extends AppTestCase {

	static ListView list(AllOnlineUserListing screen) {
		return screen.findViewById(R.id.list);
	}

	/** Pulls the list down by dy pixels and lets go. */
	static void pull(ListView list, float dy) {
		long t = SystemClock.uptimeMillis();
		// The press at y 10 counts only because the list shows its first row; the move sets the
		// refresh state, and the lift acts on it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 10 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 10 + dy, 0));
		idle();
	}

	@Test
	public void onlineUsersArePagedAndTheRelogSendsThePosition() throws Exception {
		logIn("tester", "secret");
		// The permission and a last known GPS fix let GPSTracker find a position, which the portal
		// must then hold for the user.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(52.39);
		here.setLongitude(13.06);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		AllOnlineUserListing screen = start(AllOnlineUserListing.class);
		// the first page of 5 rows below the pull header; the banner and 7 users, 8 rows in all, come in two pages
		assertEquals(6, list(screen).getCount());
		// Position 5 is the last row of the first page; scrolling there loads the second page,
		// giving 1 header plus 8 rows.
		nextPage(list(screen), 5);
		assertEquals(9, list(screen).getCount());
		assertEquals("8 Online User", screen.getActionBar().getTitle().toString());
		// The nickname in the portal's distance list shows that the position reached the portal.
		assertTrue(Portal.get("http://www.backend.example/APP/get_distance_users.php?id=1")
				.contains("\"nickname\":\"tester\""));
	}

	@Test
	public void rowsAnswerAsTheirKindSays() throws Exception {
		logIn("tester", "secret");
		AllOnlineUserListing screen = start(AllOnlineUserListing.class);
		ListView list = list(screen);

		// Row 1 is the banner, right below the pull header, and it opens a browser view.
		clickRow(list, 1);
		Intent banner = nextStarted(screen);
		assertEquals(Intent.ACTION_VIEW, banner.getAction());
		assertEquals("http://www.web-shop.example/mobil/start.php", banner.getDataString());

		clickRow(list, 2);
		Intent profile = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), profile.getComponent().getClassName());
		// A profile opens with the user's fields as extras and fragment "0", the first tab.
		assertEquals("1", profile.getStringExtra("user_id"));
		assertEquals("anna", profile.getStringExtra("nickname"));
		assertEquals("City: Berlin", profile.getStringExtra("ort"));
		assertEquals("0", profile.getStringExtra("fragment"));

		// Rows 4 and 8 are a user who blocked the logged-in user and that user's own row. Both
		// only show a toast, and the null next activity confirms nothing was started.
		clickRow(list, 4);
		assertEquals("Sorry! The User blocked you.", ShadowToast.getTextOfLatestToast());
		clickRow(list, 8);
		assertEquals("You can't call your own profil!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(screen));
	}

	@Test
	public void pullAndReleaseLoadsTheFirstPageAgain() throws Exception {
		logIn("tester", "secret");
		AllOnlineUserListing screen = start(AllOnlineUserListing.class);
		// A second account logs in before the reload, so the title rises from 8 to 9 only when the
		// first page is really fetched again.
		Portal.get("http://www.api-host.example/APP/app_login.php?nick=carl&password=carl123");

		// A 20-pixel drag stays under the header height plus 40 and does not refresh; a 400-pixel
		// drag passes it.
		pull(list(screen), 20);
		assertEquals("a short pull does not reload", "8 Online User", screen.getActionBar().getTitle().toString());
		pull(list(screen), 400);
		assertEquals("9 Online User", screen.getActionBar().getTitle().toString());
		// After the reload the list holds the header and one page of 5 again.
		assertEquals(6, list(screen).getCount());
	}

	@Test
	public void alivePingEveryThreeMinutesUpdatesTheMailIcon() throws Exception {
		String tester = logIn("tester", "secret");
		Portal.get("http://www.app-server.example/APP/get_user_messages.php?id=" + tester + "&user=1");
		AllOnlineUserListing screen = start(AllOnlineUserListing.class);
		assertEquals(R.drawable.ic_action_email, mailIcon(screen));
		Portal.get("http://www.app-host.example/APP/app_send_msg.php?ticket=1-" + tester + "&message=Hey");
		// Background work is held from here on, so after three minutes the ping has run only its
		// UI-thread part.
		List<Runnable> held = holdBackgroundWork();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals("the ping waits for the worker", 0, selectUser.newMessage);
		runHeld(held);
		// Running the held work lets the ping see the message sent earlier and switch the mail
		// icon.
		assertEquals(1, selectUser.newMessage);
		assertEquals(R.drawable.ic_action_new_email, mailIcon(screen));
	}

	@Test
	public void aClosedScreenPingsNoMore() throws Exception {
		String tester = logIn("tester", "secret");
		Portal.get("http://www.app-server.example/APP/get_user_messages.php?id=" + tester + "&user=1");
		// The screen goes through its full lifecycle to destroy before the message and the three
		// minutes, so any ping still scheduled would raise newMessage.
		Robolectric.buildActivity(AllOnlineUserListing.class).setup().pause().stop().destroy();
		Portal.get("http://www.app-host.example/APP/app_send_msg.php?ticket=1-" + tester + "&message=Hey");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(0, selectUser.newMessage);
	}

	@Test
	public void portalAnswerTenLogsOut() {
		// stored as online, but the portal has no session for the user
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("tester", "8", "secret", "", "480", "", "1");
		AllOnlineUserListing screen = start(AllOnlineUserListing.class);
		// The portal's answer sets the stored online flag to 0, starts Midevo and finishes this
		// screen before any user rows are added.
		assertEquals("0", new DatabaseHandler(screen).getUserDetails().get("online"));
		assertEquals(Midevo.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertFalse(list(screen).getCount() > 1);
	}
}
