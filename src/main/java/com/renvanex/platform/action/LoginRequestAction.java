/*
 * Builds the login request body and, on a successful reply, uses the reply's nested data object,
 * with the platform id and name added, as the result. buildRequest must run before the request is
 * sent, because it fills pContent with the serialized body.
 */
package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.LogAndVerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录
 */
public final class LoginRequestAction extends BaseAction {

	public LoginRequestAction(Context context) {
		super(context);
	}

	/**
	 * 请求参数：
	 * 
	 * @param params
	 *            登录提交的值 data
	 */
	public final void buildRequest(Object... params) {
		JSONObject request = new JSONObject();
		// Any failure, including an empty params array, is only printed, and pContent keeps
		// whatever value it had before.
		try {
			putCommonParams(request);
			request.put("ext", UserInterface.getInstance()
					.getExt());
			// A string holding JSON is nested here as a JSON object rather than as an escaped
			// string.
			request.put("data", formatType(params[0]));
			pContent = request.toString();

			LogAndVerifyUtil.logInfo("ActionSupport", "request content is "
					+ pContent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final String getURL() {
		return formatUrl("login");
	}

	@Override
	protected final void onSuccess(JSONObject response) throws JSONException {
		LogAndVerifyUtil.logInfo("ActionSupport",
				"request login success " + response.toString());
		// getJSONObject throws JSONException when the reply has no object under "data", and this
		// happens before data is set.
		JSONObject loginData = response.getJSONObject("data");
		loginData.put("platform_id", PlatformSdk.getInstance()
				.getPlatformId());
		loginData.put("platform_name", PlatformSdk.getInstance()
				.getPlatformName());
		this.data = loginData;
	}

	// 字符串形式的 JSON 转为 JSONObject，解析失败时原样返回
	private static Object formatType(Object data) {
		if (data instanceof String) {
			try {
				// For example, "{\"uid\":\"7\"}" becomes a JSONObject, while "abc" fails to parse
				// and comes back as the same string.
				data = new JSONObject(String.valueOf(data));
			} catch (final Exception e) {
			}
		}

		return data;
	}

}
