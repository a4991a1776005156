/*
 * Shows a message screen with two tabs, notifications and private letters, each held as a child
 * fragment in a ViewPager. onCreate picks the starting page and the screen width from the
 * arguments or from saved state. onCreateView builds both child fragments, links the radio tabs
 * and the pager through listener classes, and marks unread tabs from stored preference flags.
 */
package com.selrovan.usersdk;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class YYHAccountMsgFragment extends YYHFragment implements
		View.OnClickListener {

	RadioButton notifyTab;
	RadioButton letterTab;
	private RadioGroup tabGroup;
	ViewPager pager;
	private ImageView deleteButton;
	/**
	 * Index 0 holds the notification fragment and index 1 the letter fragment, matching the pager
	 * page numbers used by fromPage.
	 */
	ArrayList fragments;
	private YYHAccountMsgNotifyFragment notifyFragment;
	private YYHAccountMsgLetterFragment letterFragment;
	private MsgPagerAdapter pagerAdapter;
	private int fromPage;
	private int activityWidth;
	ImageView letterUnreadDot;
	ImageView notifyUnreadDot;

	OnUnReadCallback unReadCallback;

	protected void handleErrorMessage(Message msg) {
		LogUtils.e("YYHAccountMsgFragment", "handleErrorMessage...");
		GlobalUtils.showToast(mActivity, "网络错误");
	}

	protected void handleSuccessMessage(Message msg) {
		int requestId = ((HttpManager.QueuedRequest) msg.obj).requestId;
	}

	public void onClick(View view) {
		if (view.getId() == ResUtils
				.getId("yyh_center_msg_delete")) {
			GlobalUtils.showToast(mActivity, "删除");
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();

		// Arguments take priority over saved state; with neither, fromPage and activityWidth stay
		// 0, so the notification tab opens.
		if (arguments == null) {
			if (savedInstanceState == null) {
				return;
			}
			fromPage = savedInstanceState.getInt("fromPage");
			activityWidth = savedInstanceState.getInt("activityWidth");
		} else {
			fromPage = arguments.getInt("fromPage");
			activityWidth = arguments.getInt("activityWidth");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(ResUtils
				.getLayout("yyh_fragment_acenter_msg"), container, false);

		pager = (ViewPager) rootView.findViewById(ResUtils
				.getId("yyh_center_msg_pagercontainer"));
		notifyTab = (RadioButton) rootView.findViewById(ResUtils
				.getId("yyh_center_msg_notify"));
		letterTab = (RadioButton) rootView.findViewById(ResUtils
				.getId("yyh_center_msg_letter"));
		tabGroup = (RadioGroup) rootView.findViewById(ResUtils
				.getId("yyh_center_msg_rg"));
		deleteButton = (ImageView) rootView.findViewById(ResUtils
				.getId("yyh_center_msg_delete"));
		letterUnreadDot = (ImageView) rootView.findViewById(
				ResUtils.getId("yyh_center_msg_letter_unread"));
		notifyUnreadDot = (ImageView) rootView.findViewById(
				ResUtils.getId("yyh_center_msg_notify_unread"));
		deleteButton.setOnClickListener(this);

		letterFragment = new YYHAccountMsgLetterFragment();
		notifyFragment = new YYHAccountMsgNotifyFragment();
		// One Bundle is shared by both child fragments, and it carries only the width.
		Bundle bundle = new Bundle();
		bundle.putInt("activityWidth", activityWidth);

		notifyFragment.setArguments(bundle);
		letterFragment.setArguments(bundle);

		fragments = new ArrayList();

		fragments.add(notifyFragment);
		fragments.add(letterFragment);

		// The host activity must be a YYHFragmentActivity, or this cast throws ClassCastException.
		FragmentManager locFragmentManager = ((YYHFragmentActivity) this.mActivity)
				.getSupportFragmentManager();

		this.pagerAdapter = new MsgPagerAdapter(this, locFragmentManager);

		boolean bLetterUnread = PrefUtil.getBool(
				"key_private_letter_unread", false);
		// Dots are only ever made visible here; a false flag leaves the visibility set by the
		// layout.
		if (bLetterUnread) {
			letterUnreadDot.setVisibility(View.VISIBLE);
		}

		boolean bNotifyUnread = PrefUtil.getBool(
				"key_cp_notification_unread", false);
		if (bNotifyUnread) {
			notifyUnreadDot.setVisibility(View.VISIBLE);
		}

		// The tab listener is set before the initial setChecked, so it sees that first selection,
		// while the page listener is attached only after setCurrentItem.
		tabGroup.setOnCheckedChangeListener(new MsgTabCheckListener(this));
		pager.setAdapter(pagerAdapter);

		// fromPage 0 checks the notification tab and any other value checks the letter tab; for
		// example, fromPage 1 checks the letter tab and shows pager page 1.
		if (fromPage == 0) {
			notifyTab.setChecked(true);
		} else {
			letterTab.setChecked(true);
		}

		pager.setCurrentItem(this.fromPage);
		pager.setOnPageChangeListener(new MsgPageChangeListener(this));

		return rootView;
	}

	public void setOnLetterReadCallback(OnUnReadCallback callback) {
		unReadCallback = callback;
	}
}
