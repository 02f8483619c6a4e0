package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UserDetailMenuTest extends AppTestCase {

	/** The extras a list row hands to UserDetailMenu. */
	static Intent profile(String id, String nick, String fragment) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), UserDetailMenu.class);
		in.putExtra("user_id", id);
		in.putExtra("nickname", nick);
		in.putExtra("alter", "Age: 36");
		in.putExtra("ort", "City: Berlin");
		in.putExtra("land", "Country: Deutschland");
		in.putExtra("hose", "Favorite pants: Jeans");
		in.putExtra("size", "32");
		in.putExtra("sex", "gay");
		in.putExtra("bezi", "Relationship: single");
		in.putExtra("headline", "Hi, I am " + nick);
		in.putExtra("thumb_url", "http://www.app-server.example/APP/pic.php?id=9&s=100");
		in.putExtra("fragment", fragment);
		return in;
	}

	static JSONObject ticket(String caller, String user) throws Exception {
		return new JSONObject(Portal.get("http://www.app-host.example/APP/get_message_ticket.php?id=" + caller + "&user=" + user));
	}

	@Test
	public void profileTabShowsDetailsPicturesAndBlocks() throws Exception {
		String tester = logIn("tester", "secret");
		UserDetailMenu screen = start(UserDetailMenu.class, profile("1", "anna", "0"));
		assertEquals(tester + "-1", UserDetailMenu.getMESSAGE_TICKET());
		ActionBar bar = screen.getActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Profil", bar.getTabAt(0).getText());
		assertEquals("Messages", bar.getTabAt(1).getText());
		assertEquals("Friends", bar.getTabAt(2).getText());
		assertEquals(0, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
		assertTrue("the visit is recorded", Portal.get("https://www.app-backend.example/APP/get_visitors.php?id=1")
				.contains("\"nickname\":\"tester\""));

		View profil = (View) screen.findViewById(R.id.nickname_d).getParent();
		assertEquals("Hi, I am anna", ((android.widget.TextView) profil.findViewById(R.id.headline)).getText().toString());
		ListView pictures = profil.findViewById(R.id.piclist);
		assertEquals(2, pictures.getCount());
		assertEquals("1", rowText(pictures, 0, R.id.votings));
		String annasPictures = "http://www.app-host.example/APP/get_user_pictures.php?id=" + tester + "&user=1";
		List<Runnable> vote = holdBackgroundWork();
		row(pictures, 1).findViewById(R.id.vote_usr).performClick();
		assertEquals("the vote waits for the worker", 0, new JSONObject(Portal.get(annasPictures))
				.getJSONArray("user_picture").getJSONObject(1).getInt("bild_vote"));
		runHeld(vote);
		assertEquals(1, new JSONObject(Portal.get(annasPictures)).getJSONArray("user_picture").getJSONObject(1).getInt("bild_vote"));

		View popup = profil.findViewById(R.id.sliding1);
		assertEquals(View.GONE, popup.getVisibility());
		profil.findViewById(R.id.user_menu).performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());

		Button block = profil.findViewById(R.id.blockUsers);
		assertEquals("BLOCK", block.getText().toString());
		List<Runnable> held = holdBackgroundWork();
		block.performClick();
		assertEquals("UNBLOCK", block.getText().toString());
		assertEquals("the block waits for the worker", "0", ticket(tester, "1").getString("block"));
		runHeld(held);
		assertEquals("1", ticket(tester, "1").getString("block"));
		block.performClick();
		assertEquals("0", ticket(tester, "1").getString("block"));
	}

	@Test
	public void tabsLoadingAfterTheScreenClosedShowNothing() throws Exception {
		logIn("tester", "secret");
		List<Runnable> loads = holdBackgroundWork();
		Robolectric.buildActivity(UserDetailMenu.class, profile("1", "anna", "1")).setup().pause().stop().destroy();
		assertEquals("pictures, messages and friends", 3, loads.size());
		runHeld(loads);
	}

	@Test
	public void tabClickChangesThePage() throws Exception {
		logIn("tester", "secret");
		UserDetailMenu screen = start(UserDetailMenu.class, profile("1", "anna", "0"));
		screen.getActionBar().getTabAt(2).select();
		idle();
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
	}
}
