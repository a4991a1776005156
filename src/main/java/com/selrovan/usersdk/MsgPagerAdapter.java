/*
 * Pages of the message centre, read from the fragment's fragments list each time they are asked
 * for. The page count and each page therefore follow that list as it stands.
 */
package com.selrovan.usersdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The message centre's pages: its fragments list, in order.
 */
public class MsgPagerAdapter extends FragmentPagerAdapter {

	private final YYHAccountMsgFragment msgFragment;

	public MsgPagerAdapter(YYHAccountMsgFragment fragment, FragmentManager fm) {
		super(fm);
		msgFragment = fragment;
	}

	public Fragment getItem(int position) {
		// position is a list index. The cast requires every entry in the list to be a Fragment.
		return (Fragment) msgFragment.fragments.get(position);
	}

	public int getCount() {
		return msgFragment.fragments.size();
	}
}
