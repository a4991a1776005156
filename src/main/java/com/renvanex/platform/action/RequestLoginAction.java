/*
 * Login request for the ActionSupport flow. putReqData serializes the appid, channel, platform
 * fields, ext and login data into pContent, and onSuccess keeps the reply's nested data object as
 * the result.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.executor.AppConfig;

import org.json.JSONObject;

/** 登录
 */
public class RequestLoginAction extends ActionSupport {

	public RequestLoginAction(Context context) {
		super(context);
	}

	@Override
	protected String getURL() {
		return formatUrl("login");
	}

	@Override
	protected void onSuccess(JSONObject response) throws Exception {
		Log.i("ActionSupport","request login success " + response.toString());
		// These fields are put on the outer reply, while data below is the nested "data" object,
		// so they are not among data's keys.
		response.put("platform_id", PlatformSdk.getInstance().getPlatformId());
		response.put("platform_name", PlatformSdk.getInstance().getPlatformName());
		data = response.getJSONObject("data");
	}
	/**
	 * 
	 * @param params data 登录提交的值
	 */
	@Override
	public void putReqData(Object... params) {
		JSONObject request = new JSONObject();
		try {
			request.put("appid", AppConfig.getSdkAppId());
			request.put("channel", AppConfig.getChannelId());
			request.put("platform_id", PlatformSdk.getInstance().getPlatformId());
			request.put("platform_name", PlatformSdk.getInstance()
					.getPlatformName());
			if (AppConfig.isDebug()) {
				// isDebug is sent, as the string "1", only when AppConfig.isDebug() is true.
				request.put("isDebug", String.valueOf(1));// 测试模式
			}
			request.put("ext", UserInterface.getInstance().getExt());
			// A JSON string becomes a nested object. Other values, and text that fails to parse,
			// go in as given.
			request.put("data", formatType(params[0]));
			pContent = request.toString();
			Log.i("ActionSupport", "request content is " + pContent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 字符串形式的 JSON 转为 JSONObject，解析失败时原样返回
	private Object formatType(Object data) {
		if (data instanceof String) {
			try {
				data = new JSONObject(String.valueOf(data));
			} catch (Exception e) {
			}
		}
		return data;
	}

}
