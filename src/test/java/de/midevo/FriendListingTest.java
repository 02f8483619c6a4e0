package de.midevo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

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
		waitFor(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 100);

		clickRow(list, 1);
		Intent profile = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), profile.getComponent().getClassName());
		assertEquals("anna", profile.getStringExtra("nickname"));
		assertEquals("Favorite pants: Jeans", profile.getStringExtra("hose"));
	}
}
