/*
 * Gives the pager a new fragment for each of three positions; getCount must match the cases in
 * getItem.
 */
package de.midevo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.midevo.UserDetails;
import de.midevo.UserFriends;
import de.midevo.UserMessages;

/** The three tabs of UserDetailMenu, in their order: Profil, Messages, Friends. */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 1:
			return new UserMessages();
		case 2:
			return new UserFriends();
		// Position 0, and any index other than 1 or 2, gets the profile fragment.
		default:
			return new UserDetails();
		}
	}

	@Override
	public int getCount() {
		return 3;
	}
}
