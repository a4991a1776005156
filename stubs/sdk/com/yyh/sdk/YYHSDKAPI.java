/*
 * Stand-in for the sign-in and billing SDK's entry point (com.yyh.sdk, not served from any
 * repository). login answers with the account that a test or a run puts in `account`, with
 * `loginError` when that is set instead, and cancels otherwise; startPay answers unpaid
 * (onPayFaild with failCode and failMessage) unless a test's own call sets `paid`; logout calls
 * the account callback given to init. It keeps what it got (cpInfo, accountCallback, payParams)
 * for a test to read.
 */
package com.yyh.sdk;

import android.app.Activity;

import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.ErrorMsg;

public class YYHSDKAPI {
	public static CPInfo cpInfo;
	public static AccountCallback accountCallback;
	public static Account account;
	public static ErrorMsg loginError;
	public static PayParams payParams;
	public static boolean paid;
	public static int failCode = 1;
	public static String failMessage = "unpaid";

	public static void init(Activity activity, CPInfo info, AccountCallback callback) {
		cpInfo = info;
		accountCallback = callback;
	}

	public static void login(Activity activity, LoginCallback callback) {
		if (account != null) {
			callback.onLoginSuccess(activity, account);
		} else if (loginError != null) {
			callback.onLoginError(activity, loginError);
		} else {
			callback.onLoginCancel();
		}
	}

	public static void logout() {
		if (accountCallback != null) {
			accountCallback.onLogout();
		}
	}

	public static void startPay(Activity activity, PayParams params, PayResultCallback callback) {
		payParams = params;
		if (paid) {
			callback.onPaySuccess(0, "paid");
		} else {
			callback.onPayFaild(failCode, failMessage);
		}
	}
}
