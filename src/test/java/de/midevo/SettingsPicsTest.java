/*
 * Checks the owner's picture settings. Two pictures load. Ticking a picture's box makes it the
 * main picture at the portal and reopens the screen. Confirming delete on a picture removes it at
 * the portal and reopens the screen again. Both changes run through held background work, so the
 * portal is seen unchanged until that work runs.
 */
package de.midevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsPicsTest extends AppTestCase {

	/**
	 * Reads the owner's picture list straight from the portal. There, on_pic changes from "0" to
	 * "1" for the picture chosen as main.
	 */
	static JSONArray pictures(String uid) throws Exception {
		return new JSONObject(Portal.get("http://www.app-host.example/APP/get_owner_pictures.php?id=" + uid))
				.getJSONArray("user_picture");
	}

	@Test
	public void boxMakesTheMainPictureAndDeleteRemovesOne() throws Exception {
		String tester = logIn("tester", "secret");
		SettingsPics screen = start(SettingsPics.class);
		ListView list = screen.findViewById(R.id.piclist);
		assertEquals(2, list.getCount());
		CheckBox main = row(list, 1).findViewById(R.id.checkBox1);
		assertFalse(main.isChecked());

		List<Runnable> held = holdBackgroundWork();
		main.performClick();
		assertEquals("the choice waits for the worker", "0", pictures(tester).getJSONObject(1).getString("on_pic"));
		runHeld(held);
		assertEquals("1", pictures(tester).getJSONObject(1).getString("on_pic"));
		// After the change the screen starts a new copy of itself and finishes, so later checks
		// use a fresh instance.
		assertEquals(SettingsPics.class.getName(), nextStarted(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());

		SettingsPics again = start(SettingsPics.class);
		ListView shown = again.findViewById(R.id.piclist);
		// The reopened screen shows the box ticked, which means the choice was read back from the
		// portal.
		assertTrue(((CheckBox) row(shown, 1).findViewById(R.id.checkBox1)).isChecked());
		// The name is kept to prove that the deleted picture, and not just any one, is gone.
		String deleted = rowText(shown, 0, R.id.bildname);
		row(shown, 0).findViewById(R.id.del_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		held = holdBackgroundWork();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() lets the dialog's click reach the screen before the portal is checked while the
		// work is still held.
		idle();
		assertEquals("the delete waits for the worker", 2, pictures(tester).length());
		runHeld(held);
		JSONArray left = pictures(tester);
		assertEquals(1, left.length());
		assertFalse(deleted.equals(left.getJSONObject(0).getString("bild_name")));
		assertEquals(SettingsPics.class.getName(), nextStarted(again).getComponent().getClassName());
	}
}
