/*
 * Base for the Robolectric screen tests. Before each test it resets the portal, makes AsyncTask
 * work run inline and clears the selectUser counters. The helpers start screens and step the
 * paused main Looper. They can also capture background work in a list, so a test can see the UI
 * thread's state before and after the worker's part runs.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import de.midevo.library.DatabaseHandler;
import de.midevo.library.UserFunctions;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the job tests share: a freshly seeded portal, a logged-in user, waiting for the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void freshPortal() throws Exception {
		Portal.reset();
		// background tasks run at once, on the thread that starts them
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These fields are static, so without the reset they would carry over from an earlier
		// test.
		selectUser.newMessage = 0;
		selectUser.gpsLocation = 0;
	}

	/** Logs in at the portal and stores the user, as LoginActivity does; returns the uid. */
	static String logIn(String nick, String password) throws Exception {
		JSONObject json = new UserFunctions().loginUser(nick, password, "");
		String uid = json.getString("uid");
		// Stores the user with width 480, an empty registration id and online "1", in the column
		// order that addUser takes.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser(nick, uid, password,
				json.getJSONObject("user").getString("pic"), "480", "", "1");
		return uid;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and first layout; the idle then
		// runs the work the screen posted meanwhile.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		idle();
		return controller.get();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Runs what the UI thread has due, and the next frames, which lay the screen out. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the UI thread until the condition holds (pictures arrive from other threads). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms real sleep each give the 10 s in the message; the sleep gives
		// the loader's real threads time to finish.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in 10 s");
	}

	static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static int mailIcon(Activity screen) {
		MenuItem mail = shadowOf(screen).getOptionsMenu().findItem(R.id.new_mail);
		// Returns the resource id the menu icon drawable was created from, so tests can compare it
		// with R.drawable values.
		return shadowOf(mail.getIcon()).getCreatedFromResId();
	}

	/** The row at position, scrolled into view. */
	static View row(ListView list, int position) {
		// a page arriving while scrolling may move the list again
		for (int i = 0; i < 5 && list.getChildAt(position - list.getFirstVisiblePosition()) == null; i++) {
			list.setSelection(position);
			idle();
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Holds back the background work that the app starts from now on: what follows sees the UI thread's part alone. */
	static List<Runnable> holdBackgroundWork() {
		List<Runnable> held = new ArrayList<>();
		// Each AsyncTask submitted from now on is added to held instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held background work, as the worker does, then what the UI thread has due. */
	static void runHeld(List<Runnable> held) {
		// Inline execution is restored first, so tasks that the held work starts run at once
		// instead of being held as well.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		held.forEach(Runnable::run);
		idle();
	}

	/**
	 * Scrolls to position, whose row starts the next page, and loads that page as the worker
	 * does; the rows the list shows change only once the UI thread takes the page.
	 */
	static void nextPage(ListView list, int position) {
		List<Runnable> loads = holdBackgroundWork();
		list.setSelection(position);
		idle();
		assertEquals("page loads the scroll starts", 1, loads.size());
		// After the loads run, the worker has its data, but the adapter count must stay the same
		// until the UI thread takes the page; this catches rows changed off the UI thread.
		int shown = list.getAdapter().getCount();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		loads.forEach(Runnable::run);
		assertEquals("rows the list shows, changed by the worker", shown, list.getAdapter().getCount());
		idle();
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Clicks the row at position, as a tap on it does. */
	static void clickRow(ListView list, int position) {
		// performItemClick calls the list's item click listener with the row view, position and
		// id, as a tap would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}
}
