package com.selrovan.usersdk;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the message centre; the intent's extras (fromPage, activityWidth) become the fragment's
 * arguments.
 */
public class YYHFragmentActivity extends FragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both helpers get a context before the fragment that uses them is created.
		ResUtils.init(this);
		PrefUtil.init(this);
		// On recreation the fragment manager restores the fragment itself. Adding it again would
		// put a second copy on screen.
		if (savedInstanceState == null) {
			YYHAccountMsgFragment fragment = new YYHAccountMsgFragment();
			// getExtras may be null, and then the fragment has no arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
