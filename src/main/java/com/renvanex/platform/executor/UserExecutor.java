/*
 * Runs the SDK login when the needAccount property is true and turns its result into listener
 * codes: 102 with a JSON of uid, session and uname, 105 on error and 106 on cancel. It remembers
 * the user id for getUserId and adds logout as a supported function that calls the SDK logout.
 */
package com.renvanex.platform.executor;

import android.app.Activity;

import com.selrovan.usersdk.Account;
import com.selrovan.usersdk.ErrorMsg;
import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.platform.UserInterface;
import com.yyh.sdk.LoginCallback;
import com.yyh.sdk.YYHSDKAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class UserExecutor extends UserInterface {

	/**
	 * Null until the first successful login; later logins overwrite it.
	 */
	private String userId;
	
	@Override
	public void thirdLogin(final PlatformSdkListener listener) {
		boolean isneedAccount = Boolean.parseBoolean(PlatformSdk.getPropertie("needAccount"));
		// When needAccount is not true nothing happens and the listener is never called.
		if(isneedAccount){
			YYHSDKAPI.login(activity, new LoginCallback() {
				
				@Override
				public void onLoginSuccess(Activity activity, Account account) {
					final JSONObject json = new JSONObject();
					try {
						userId = String.valueOf(account.userId);
						json.put("uid",userId );
						json.put("session", account.ticket);
						json.put("uname", account.userName);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listener.onCallBack(102, json.toString());
				}
				
				@Override
				public void onLoginError(Activity activity, ErrorMsg error) {
					listener.onCallBack(105, "登录失败|"+error);
				}
				
				@Override
				public void onLoginCancel() {
					listener.onCallBack(106, "取消登录");
				}
			});
		}
		
	}

	@Override
	public Object getExt() {
		return null;
	}


	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		if ("logout".equals(functionName)) return true;
		return super.isSupportFunction(functionName);
	}

	@Override
	public void callFunction(String function) {
		// The base class handles the call first, then logout also reaches the SDK.
		super.callFunction(function);
		if ("logout".equals(function)) YYHSDKAPI.logout();
	}
}
