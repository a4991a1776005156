package com.renvanex.platform;

import android.app.Activity;

import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.LoginRequestAction;
import com.renvanex.platform.executor.UserExecutor;
import com.renvanex.platform.plugin.PluginManager;
import com.renvanex.platform.util.AnalyticsData;

import org.json.JSONObject;

/**
 * Base of the login bridge: login runs the platform's third login, then the server login with its
 * answer; the listener given to login also gets the account callbacks (107 logout, 115 switch).
 */
public abstract class UserInterface {

	private static UserInterface instance;
	private static PlatformSdkListener listener;
	protected Activity activity;
	/**
	 * Set only when the server login succeeds; a later failed login keeps the previous pid.
	 */
	private String pid;

	public static UserInterface getInstance() {
		if (instance == null) {
			instance = new UserExecutor();
		}
		return instance;
	}

	public static PlatformSdkListener getListener() {
		return listener;
	}

	/** The platform user id the server login gave; null before it. */
	public String getPid() {
		return pid;
	}

	public abstract Object getExt();

	public abstract String getUserId();

	public abstract void thirdLogin(PlatformSdkListener listener);

	public boolean isSupportFunction(String functionName) {
		return PluginManager.isSupportFunction(functionName);
	}

	public void callFunction(String function) {
		PluginManager.callFunction(function);
	}

	/**
	 * Third login first; its 102 answer (uid, session, uname) goes to the server login, whose user
	 * data reaches the listener with 102, or 105 when the server refuses. Other third login codes
	 * reach the listener as they are.
	 */
	public void login(final PlatformSdkListener listener) {
		// Each login replaces the stored listener; getListener hands it out for account callbacks
		// such as logout or switch.
		UserInterface.listener = listener;
		AnalyticsData.loginThirdEvent(activity);
		thirdLogin(new PlatformSdkListener() {
			@Override
			public void onCallBack(int code, String msg) {
				AnalyticsData.loginThirdResEvent(activity, code, msg);
				// Any code but 102 skips the server login and goes straight to the caller.
				if (code != 102) {
					listener.onCallBack(code, msg);
					return;
				}
				final LoginRequestAction action = new LoginRequestAction(activity);
				action.buildRequest(msg);
				action.addObserver(new ActionObserver(action) {
					@Override
					public void onSuccess(Object struct) {
						AnalyticsData.loginServerResEvent(activity, AnalyticsData.DATA_SUCCESS, "success");
						// Empty string when the server data has no pid. It is set before
						// onLogined, so plugins can already read it.
						pid = ((JSONObject) struct).optString("pid");
						PluginManager.onLogined();
						listener.onCallBack(102, struct.toString());
					}

					@Override
					public void onFailure(int code, String message) {
						AnalyticsData.loginServerResEvent(activity, AnalyticsData.DATA_FAIL, message);
						// A server refusal and a network error both become 105, with the code and
						// message after the prefix, split by '|'.
						listener.onCallBack(105, "登录失败|" + code + "|" + message);
					}
				});
				action.execute();
			}
		});
	}
}
