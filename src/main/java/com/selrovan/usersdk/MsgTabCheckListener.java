package com.selrovan.usersdk;

import android.widget.RadioGroup;

/**
 * The checked tab turns the pager to its page: notify is page 0, letter is page 1.
 */
public class MsgTabCheckListener implements RadioGroup.OnCheckedChangeListener {

	private final YYHAccountMsgFragment msgFragment;

	public MsgTabCheckListener(YYHAccountMsgFragment fragment) {
		msgFragment = fragment;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids of any other button leave the pager where it is.
		if (checkedId == msgFragment.notifyTab.getId()) {
			msgFragment.pager.setCurrentItem(0);
		} else if (checkedId == msgFragment.letterTab.getId()) {
			msgFragment.pager.setCurrentItem(1);
		}
	}
}
