/*
 * Letter page of the message centre. Its view is a new, empty FrameLayout built from the
 * inflater's context. No layout is inflated, and the container and saved state are not used.
 */
package com.selrovan.usersdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The message centre's letter page: a plain, empty page.
 */
public class YYHAccountMsgLetterFragment extends Fragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}
}
