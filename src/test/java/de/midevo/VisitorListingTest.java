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

	@Test
	public void aSixthVisitorOnPageTwo() throws Exception {
		String tester = logIn("tester", "secret");
		// ben, dora, eva and finn open tester's profile too
		for (String user : new String[] { "2", "4", "5", "6" }) {
			Portal.get("http://www.app-host.example/APP/get_message_ticket.php?id=" + user + "&user=" + tester);
		}
		ListView list = start(VisitorListing.class).findViewById(R.id.list);
		assertEquals(6, list.getCount());
		nextPage(list, 5);
		assertEquals(7, list.getCount());
	}
}
