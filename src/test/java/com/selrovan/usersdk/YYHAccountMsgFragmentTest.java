/*
 * Checks that the message-centre fragment opens on the page named by the fromPage extra, keeps its
 * two tabs and ViewPager in step, and shows each unread dot from a preference flag. open writes
 * the flags, starts YYHFragmentActivity and returns the fragment placed in android.R.id.content.
 * assertPage then checks one page index against the pager, both tabs and the page's view.
 */
package com.selrovan.usersdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YYHAccountMsgFragmentTest {

	private YYHAccountMsgFragment open(int fromPage, boolean letterUnread, boolean notifyUnread) {
		// Committed before the activity starts, so the dots reflect these flags when the fragment
		// sets up.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("key_private_letter_unread", letterUnread)
				.putBoolean("key_cp_notification_unread", notifyUnread).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YYHFragmentActivity.class)
				.putExtra("fromPage", fromPage);
		YYHFragmentActivity activity = Robolectric.buildActivity(YYHFragmentActivity.class, intent)
				.setup().get();
		// Idling lets pending fragment transactions finish before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return (YYHAccountMsgFragment) activity.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
	}

	/**
	 * Page 0 pairs with the notify tab and page 1 with the letter tab. The page fragment's view
	 * must hang directly under the pager, which shows the pager holds it.
	 */
	private static void assertPage(YYHAccountMsgFragment f, int page) {
		assertEquals(page, f.pager.getCurrentItem());
		assertEquals(page == 0, f.notifyTab.isChecked());
		assertEquals(page == 1, f.letterTab.isChecked());
		assertSame(f.pager, ((Fragment) f.fragments.get(page)).getView().getParent());
	}

	@Test
	public void letterPageTabsTurnPagesAndDelete() {
		YYHAccountMsgFragment f = open(1, true, false);
		assertEquals(2, f.pager.getAdapter().getCount());
		assertTrue(f.fragments.get(0) instanceof YYHAccountMsgNotifyFragment);
		assertTrue(f.fragments.get(1) instanceof YYHAccountMsgLetterFragment);
		assertPage(f, 1);
		assertEquals(View.VISIBLE, f.letterUnreadDot.getVisibility());
		assertEquals(View.GONE, f.notifyUnreadDot.getVisibility());

		// Checking a tab turns the pager, and turning the pager checks the matching tab; each
		// change needs the looper idled before asserting.
		f.notifyTab.setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(f, 0);
		f.pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(f, 1);

		// The delete button only shows a toast here, so the toast text is all there is to check.
		f.getView().findViewById(ResUtils.getId("yyh_center_msg_delete")).performClick();
		assertEquals("删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notifyPageAndNotifyDot() {
		YYHAccountMsgFragment f = open(0, false, true);
		assertPage(f, 0);
		assertEquals(View.GONE, f.letterUnreadDot.getVisibility());
		assertEquals(View.VISIBLE, f.notifyUnreadDot.getVisibility());
	}
}
