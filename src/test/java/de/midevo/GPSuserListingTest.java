/*
 * Checks that the nearby-users screen sorts users by distance from the logged-in user's reported
 * position, and that tapping a row opens that user's profile. The position is first set at the
 * portal through its relogin script, so distances are measured from it. The user's own row
 * therefore reads 0.0 km and the next one 27.5 km.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class GPSuserListingTest extends AppTestCase {

	@Test
	public void usersNearestFirstWithTheirDistance() throws Exception {
		String tester = logIn("tester", "secret");
		// tester reported a position in Potsdam
		Portal.get("http://www.api-host.example/APP/app_reLogin.php?id=" + tester + "&lat=52.39&long=13.06");
		GPSuserListing screen = start(GPSuserListing.class);
		ListView list = screen.findViewById(R.id.list);
		assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
		assertEquals("City: Potsdam / Distance: 0.0 km",
				rowText(list, 1, R.id.ort));
		assertEquals("City: Berlin / Distance: 27.5 km",
				rowText(list, 2, R.id.ort));

		// Row 2 is the user 27.5 km away, so the profile intent must carry that user's nickname.
		clickRow(list, 2);
		Intent profile = nextStarted(screen);
		assertEquals(UserDetailMenu.class.getName(), profile.getComponent().getClassName());
		assertEquals("anna", profile.getStringExtra("nickname"));
	}
}
