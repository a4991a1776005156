/* Stand-in for the sign-in and billing SDK's pay result callback (com.yyh.sdk, not served). */
package com.yyh.sdk;

public interface PayResultCallback {
	void onPaySuccess(int code, String message);

	void onPayFaild(int code, String message);
}
