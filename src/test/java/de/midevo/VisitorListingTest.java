package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class VisitorListingTest extends AppTestCase {

	@Test
	public void visitorsNewestFirstOverHttps() throws Exception {
		logIn("tester", "secret");
		VisitorListing screen = start(VisitorListing.class);
		ListView list = screen.findViewById(R.id.list);
		assertEquals(3, list.getCount());
		assertEquals("anna", rowText(list, 1, R.id.nickname));
		assertTrue(rowText(list, 1, R.id.hose)
				.startsWith("Visited you: "));

		clickRow(list, 2);
		Intent profile = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), profile.getComponent().getClassName());
		assertEquals("carl", profile.getStringExtra("nickname"));
	}
}
