/* Stand-in for the sign-in and billing SDK's account callback (com.yyh.sdk, not served). */
package com.yyh.sdk;

import com.selrovan.usersdk.Account;

public interface AccountCallback {
	void onSwitchAccount(Account preAcc, Account curAcc);

	void onLogout();
}
