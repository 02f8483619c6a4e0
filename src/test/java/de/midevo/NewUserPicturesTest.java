/*
 * Checks the newest-pictures screen against the portal. Five rows load. A vote counts once at the
 * portal and hides the vote button, and a second tap only shows a toast. The owner button opens
 * GetUserDetails with schalter 1, and scrolling to the end loads another page.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NewUserPicturesTest extends AppTestCase {

	/**
	 * Reads one picture's vote count straight from the portal's JSON for the given user. This
	 * checks the vote where it is stored rather than in the list.
	 */
	static int votes(String uid, int row) throws Exception {
		JSONObject page = new JSONObject(Portal.get("http://www.picture-gallery.example/APP/get_latest_pics.php?id=" + uid));
		return page.getJSONArray("user_picture").getJSONObject(row).getInt("bild_vote");
	}

	@Test
	public void topVoteCountsOnceAndOwnerButtonOpensProfile() throws Exception {
		String tester = logIn("tester", "secret");
		NewUserPictures screen = start(NewUserPictures.class);
		ListView list = screen.findViewById(R.id.piclist);
		assertEquals(5, list.getCount());
		// the two newest pictures are anna's, the first with carl's vote, then ben's
		assertEquals("anna", rowText(list, 1, R.id.nickname));
		assertEquals("City: Berlin", rowText(list, 1, R.id.ort));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.bildTag).getVisibility());
		assertEquals(0, votes(tester, 1));

		// Holding background work shows that the vote is sent off the main thread: the portal
		// count stays 0 until the held work runs.
		List<Runnable> held = holdBackgroundWork();
		row(list, 1).findViewById(R.id.vote_usr).performClick();
		assertEquals("the vote waits for the worker", 0, votes(tester, 1));
		runHeld(held);
		assertEquals("1", rowText(list, 1, R.id.votings));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.vote_usr).getVisibility());
		assertEquals(1, votes(tester, 1));
		// The button is hidden, but performClick still runs its listener. The listener refuses a
		// second vote without changing the count at the portal.
		row(list, 1).findViewById(R.id.vote_usr).performClick();
		assertEquals("You already voted that picture.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, votes(tester, 1));

		row(list, 2).findViewById(R.id.user_menu).performClick();
		Intent owner = nextStarted(screen);
		assertEquals(GetUserDetails.class.getName(), owner.getComponent().getClassName());
		assertEquals("2", owner.getStringExtra("user_nr"));
		// schalter 1 makes GetUserDetails open only the profile tab, as GetUserDetailsTest checks.
		assertEquals(1, owner.getIntExtra("schalter", 0));
	}

	@Test
	public void scrollingLoadsTheNextPage() throws Exception {
		logIn("tester", "secret");
		NewUserPictures screen = start(NewUserPictures.class);
		ListView list = screen.findViewById(R.id.piclist);
		// Position 4 is the last of the five loaded rows, which should trigger loading the next
		// page.
		nextPage(list, 4);
		assertTrue(list.getCount() > 5);
	}
}
