/*
 * Fetches plugin on/off states for the ActionSupport flow and caches them in the "plgs_status"
 * shared preferences. onSuccess first flags the cache as fetched, then stores the whole reply
 * text, and isOpen later parses that text to answer lookups for each plugin. setGetted and
 * saveCfgs are public, so other code can also fill the cache. PluginsStatusAction reads and writes
 * the same file and keys.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.executor.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 插件状态加载
 */
public class RequestPluginsStatusAction extends ActionSupport {
	public RequestPluginsStatusAction(Context context) {
		super(context);
	}

	@Override
	protected String getURL() {
		return formatUrl("plugin/status");
	}

	@Override
	protected void onSuccess(JSONObject response) throws Exception {
		Log.i("ActionSupport", "request plugins status success");
		setGetted(context);
		saveCfgs(context, response);
	}

	/**
	 * @param params
	 *            plgs
	 */
	@Override
	public void putReqData(Object... params) {
		JSONObject request = new JSONObject();
		try {
			// No isDebug field is sent here, unlike the login and order requests of this flow.
			request.put("pid", UserInterface.getInstance().getPid());
			request.put("appid", AppConfig.getSdkAppId());
			request.put("channel", AppConfig.getChannelId());
			request.put("platform_id", PlatformSdk.getInstance().getPlatformId());
			request.put("platform_name", PlatformSdk.getInstance()
					.getPlatformName());
			JSONObject data = new JSONObject();
			// params[0] goes in unchanged under data.plgs. An empty params array throws, and the
			// error is only printed.
			data.put("plgs", params[0]);
			request.put("data", data);
			pContent = request.toString();
			Log.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String PLGS_STATUS_CFG = "plgs_status";
	private static final String KEY_CFGS = "cfgs";
	private static final String KEY_GETTED = "getted";
	private static final String VAULE_TRUE = "true";

	public static boolean isGetted(Context context) {
		return VAULE_TRUE.equals(readPreferences(context, KEY_GETTED));
	}

	/**
	 * Scans data.cfgs in the stored reply for an entry whose name equals plgName and whose status
	 * is 1, stopping at the first match. For example,
	 * [{"name":"pay","status":0},{"name":"pay","status":1}] returns true for "pay". No cache,
	 * missing arrays or bad JSON give false.
	 */
	public static boolean isOpen(Context context, String plgName) {
		boolean isOpen = false;
		try {
			String cfgs = readPreferences(context, KEY_CFGS);
			if (cfgs != null) {
				JSONObject plgs = new JSONObject(cfgs).optJSONObject("data");
				if (plgs != null) {
					JSONArray cfgsArr = plgs.optJSONArray("cfgs");
					if (cfgsArr != null)
						for (int i = 0; i < cfgsArr.length(); i++) {
							JSONObject cfg = cfgsArr.getJSONObject(i);
							String name = cfg.optString("name");
							int status = cfg.optInt("status");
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

	public static void saveCfgs(Context context, Object plgsJSONObject) {
		// Stores the toString of any object, so a JSONObject is saved as its JSON text, which
		// isOpen can parse back.
		savePreferences(context, KEY_CFGS, plgsJSONObject.toString());
	}

	public static void setGetted(Context context) {
		savePreferences(context, KEY_GETTED, VAULE_TRUE);
	}

	private static String readPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PLGS_STATUS_CFG,
				Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

	private static void savePreferences(Context context, String key,
			String value) {
		SharedPreferences sp = context.getSharedPreferences(PLGS_STATUS_CFG,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored before this method returns.
		sp.edit().putString(key, value).commit();
	}

}
