package de.midevo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class FriendListingTest extends AppTestCase {

	@Test
	public void friendsAreListedAndOpenTheirProfile() throws Exception {
		logIn("tester", "secret");
		FriendListing screen = start(FriendListing.class);
		ListView list = screen.findViewById(R.id.list);
		assertEquals(2, list.getCount());

		clickRow(list, 1);
		Intent profile = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), profile.getComponent().getClassName());
		assertEquals("anna", profile.getStringExtra("nickname"));
		assertEquals("Favorite pants: Jeans", profile.getStringExtra("hose"));
	}
}
