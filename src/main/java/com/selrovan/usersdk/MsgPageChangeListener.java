package com.selrovan.usersdk;

import android.support.v4.view.ViewPager;

/**
 * The page turned to checks its tab: page 0 the notify tab, page 1 the letter tab.
 */
public class MsgPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final YYHAccountMsgFragment msgFragment;

	public MsgPageChangeListener(YYHAccountMsgFragment fragment) {
		msgFragment = fragment;
	}

	public void onPageSelected(int position) {
		// Any position other than 0 checks the letter tab.
		if (position == 0) {
			msgFragment.notifyTab.setChecked(true);
		} else {
			msgFragment.letterTab.setChecked(true);
		}
	}
}
