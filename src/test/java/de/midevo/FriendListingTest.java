/*
 * Checks the friend list screen: its rows, the thumbnail that ImageLoader scales to 100 pixels,
 * the profile a row opens, and that a friend past the first page of 5 is loaded by scrolling.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FriendListingTest extends AppTestCase {

	@Test
	public void friendsAreListedAndOpenTheirProfile() throws Exception {
		logIn("tester", "secret");
		FriendListing screen = start(FriendListing.class);
		ListView list = screen.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		// the thumbnail arrives from the portal in place of the placeholder
		ImageView picture = row(list, 1).findViewById(R.id.list_image);
		// A width of 100 matches ImageLoader's thumbnail size; waitFor is needed because the
		// loader's pool threads are real.
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 100);

		clickRow(list, 1);
		Intent profile = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), profile.getComponent().getClassName());
		assertEquals("anna", profile.getStringExtra("nickname"));
		assertEquals("Favorite pants: Jeans", profile.getStringExtra("hose"));
	}

	@Test
	public void aSixthFriendOnPageTwoIsReached() throws Exception {
		String tester = logIn("tester", "secret");
		// ben, dora, eva, finn and gina accept tester's request: 6 friends, one more than a page
		for (String user : new String[] { "2", "4", "5", "6", "7" }) {
			// Each user receives a friend request, and the newest message in that user's
			// conversation supplies the id that the acceptance with sel=1 uses.
			Portal.get("http://www.api-host.example/APP/app_ask_friend.php?id=" + tester + "-" + user);
			JSONArray talk = new JSONObject(Portal.get("http://www.app-server.example/APP/get_user_messages.php?id="
					+ user + "&user=" + tester)).getJSONArray("user_messages");
			Portal.get("http://www.api-host.example/APP/app_send_friend.php?sel=1&id="
					+ talk.getJSONObject(talk.length() - 1).getString("id"));
		}
		FriendListing screen = start(FriendListing.class);
		ListView list = screen.findViewById(R.id.list);
		// the pull row and the first page; the last row of that page brings the second
		assertEquals(6, list.getCount());
		nextPage(list, 5);
		// The second page adds the sixth friend as the seventh list row, after the header.
		assertEquals(7, list.getCount());
		assertEquals("gina", rowText(list, 6, R.id.nickname));
	}
}
