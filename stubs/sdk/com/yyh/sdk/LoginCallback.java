/* Stand-in for the sign-in and billing SDK's login callback (com.yyh.sdk, not served). */
package com.yyh.sdk;

import android.app.Activity;

import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.ErrorMsg;

public interface LoginCallback {
	void onLoginSuccess(Activity activity, Account account);

	void onLoginError(Activity activity, ErrorMsg error);

	void onLoginCancel();
}
