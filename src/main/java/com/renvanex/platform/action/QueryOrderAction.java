package com.renvanex.platform.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.executor.AppConfig;
import com.renvanex.platform.util.RSASignature;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Queries an order's status through the ActionSupport flow. putReqData builds the request body.
 * When the reply arrives, onSuccess recomputes the signed text from all reply fields except sign
 * and checks it with RSASignature.doCheck. The result is the status string followed by the outcome
 * of that check.
 */
public class QueryOrderAction extends ActionSupport {
	public static final int ORDER_TYPE_CP = 0;
	public static final int ORDER_TYPE_PLF = 1;

	public QueryOrderAction(Context context) {
		super(context);
	}

	@Override
	protected String getURL() {
		return formatUrl("pay/orderQuery");
	}

	@Override
	protected void onSuccess(JSONObject response) throws Exception {
		JSONObject data = response.getJSONObject("data");

		Iterator<String> iterator = data.keys();
		List<String> keyList = new ArrayList<String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (!"sign".equals(key)) {
				keyList.add(key);
			}
		}
		// Keys are sorted in ascending order and values are URL-encoded as UTF-8. For example,
		// {status:"1", amount:"6"} becomes "&amount=6&status=1" before the leading "&" is cut.
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		for (String key : keyList) {
			paramMap.put(key,
					URLEncoder.encode(data.optString(key), "utf-8"));
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			builder.append("&" + entry.getKey() + "=" + entry.getValue());
		}
		// If sign is the only key, the builder is empty and substring(1) throws.
		String content = builder.substring(1);
		String sign = data.optString("sign");
		String status = data.optString("status");
		this.data = new StringBuilder(status).append(
				RSASignature.doCheck(content, sign)).toString();

	}

	@Override
	public void putReqData(Object... params) {
		JSONObject request = new JSONObject();
		try {
			// params[0] is the order id and params[1] is the order type. No isDebug field is sent
			// in this request.
			request.put("appid", AppConfig.getSdkAppId());
			request.put("order_id", params[0]);
			request.put("order_type", params[1]);
			request.put("channel", AppConfig.getChannelId());
			request.put("platform_id", PlatformSdk.getInstance()
					.getPlatformId());
			request.put("platform_name", PlatformSdk.getInstance()
					.getPlatformName());
			pContent = request.toString();
			Log.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
