package com.selrovan.usersdk;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * Base of the account screens: keeps the activity it is attached to and takes the answers of its
 * requests.
 */
public abstract class YYHFragment extends Fragment {

	protected Activity mActivity;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// mActivity stays null until attach, and nothing in this class clears it.
		mActivity = activity;
	}

	protected abstract void handleErrorMessage(Message msg);

	protected abstract void handleSuccessMessage(Message msg);
}
