/*
 * Asks the server which plugins are enabled, caches the reply in the "plgs_status" shared
 * preferences, and answers later lookups from that cache. onSuccess marks the cache as fetched and
 * stores the full reply text, while isGetted and isOpen only read it back.
 * RequestPluginsStatusAction uses the same file and keys, so either class can fill the cache that
 * the other reads.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.executor.AppConfig;
import com.renvanex.platform.util.LogAndVerifyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 插件状态加载
 */
public final class PluginsStatusAction extends BaseAction {
	public PluginsStatusAction(Context context) {
		super(context);
	}

	public final void buildRequest(Object... params) {
		JSONObject request = new JSONObject();
		try {	
			// The common fields are written here by hand rather than through putCommonParams.
			// isDebug is added, as the string "1", only when AppConfig.isDebug() is true.
			request.put("appid", AppConfig.getSdkAppId());
			request.put("channel", AppConfig.getChannelId());
			request.put("platform_id", PlatformSdk.getInstance().getPlatformId());
			request.put("platform_name", PlatformSdk.getInstance().getPlatformName());
			if (AppConfig.isDebug()) {
				request.put("isDebug", String.valueOf(1));// 测试模式
			}
			request.put("pid", UserInterface.getInstance().getPid());

			JSONObject data = new JSONObject();
			data.put("plgs", params[0]);
			request.put("data", data);
			pContent = request.toString();
			LogAndVerifyUtil.logInfo("ActionSupport", "request content is " + pContent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final String getURL() {
		return formatUrl("plugin/status");
	}

	@Override
	protected final void onSuccess(JSONObject response) {
		LogAndVerifyUtil.logInfo("ActionSupport", "request plugins status success");
		savePreferences(context, "getted", "true");
		savePreferences(context, "cfgs", response.toString());
	}
	
	public static boolean isGetted(Context context) {
		return "true".equals(readPreferences(context, "getted"));
	}
	
	/**
	 * Looks in the stored reply's data.cfgs array for an entry named plgName with status 1. For
	 * example, [{"name":"share","status":1}] gives true for "share". Status 0, a missing status,
	 * no cache or unparsable text all give false.
	 */
	public static boolean isOpen(Context context, String plgName) {
		boolean isOpen = false;
		try {
			String cfgs = readPreferences(context, "cfgs");
			if (cfgs != null) {
				JSONObject plgs = new JSONObject(cfgs).optJSONObject("data");
				if (plgs != null) {
					JSONArray cfgsArr = plgs.optJSONArray("cfgs");
					if (cfgsArr != null)
						for (int i = 0; i < cfgsArr.length(); i++) {
							JSONObject cfg = cfgsArr.getJSONObject(i);
							String name = cfg.optString("name");
							int status = cfg.optInt("status");
							// Because of plgName.equals, a null name throws NullPointerException,
							// which the JSONException catch does not handle.
							if (plgName.equals(name) && status == 1) {
								isOpen = true;
								break;
							}

						}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isOpen;
	}
	
	private static String readPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("plgs_status", Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}
	
	private static void savePreferences(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("plgs_status", Context.MODE_PRIVATE);
		// commit writes synchronously before returning.
		sp.edit().putString(key, value).commit();
	}
}
