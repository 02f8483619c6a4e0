package de.midevo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: the launcher screen, Midevo, run in Robolectric with the portal
 * stand-in up, printing what the screen shows. Run by the README's start command; the test run
 * leaves it out, as its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMidevo {

	@Test
	public void start() throws Exception {
		Portal.start();
		Midevo midevo = Robolectric.buildActivity(Midevo.class).setup().get();
		System.out.println("== " + midevo.getTitle() + " ==");
		show(midevo.findViewById(android.R.id.content));
	}

	private static void show(View view) {
		if (view instanceof TextView) {
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
