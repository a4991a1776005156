/*
 * Order submission for the ActionSupport flow. putReqData keeps the caller's order map and sends
 * its fields under data, together with the user pid, the app and platform fields and the payment
 * ext. onSuccess writes the trade code and three callback values from the reply back into that
 * map. putReqData must run first, or order is still null when onSuccess uses it.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.platform.PaymentInterface;
import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.executor.AppConfig;

import java.util.Map;

import org.json.JSONObject;

public class RequestOrderAction extends ActionSupport {

	private Map<String, String> order;

	public RequestOrderAction(Context context) {
		super(context);
	}

	@Override
	protected String getURL() {
		return formatUrl("pay");
	}

	@Override
	protected void onSuccess(JSONObject response) throws Exception {
		Log.i("ActionSupport", "submit info success");
		// The full reply becomes data before parsing, so it is kept even if a later getString
		// throws for a missing field. Keys copied before that field remain in the map.
		this.data = response;
		JSONObject orderData = response.getJSONObject("data");
		order.put("trade_code", orderData.getString("trade_code"));
		order.put("client_callback", orderData.getString("client_callback"));
		order.put("platform_callback", orderData.getString("platform_callback"));
		order.put("platform_notify_url", orderData.getString("platform_notify_url"));
	}

	@Override
	public void putReqData(Object... params) {
		JSONObject request = new JSONObject();
		try {
			// The map is kept by reference, so the caller sees the fields that onSuccess adds. A
			// non-Map argument throws ClassCastException, which is only printed.
			order = (Map<String, String>) params[0];
			request.put("pid", UserInterface.getInstance().getPid());
			request.put("appid", AppConfig.getSdkAppId());
			request.put("channel", AppConfig.getChannelId());
			request.put("platform_id", PlatformSdk.getInstance().getPlatformId());
			request.put("platform_name", PlatformSdk.getInstance()
					.getPlatformName());
			if (AppConfig.isDebug()) {
				request.put("isDebug", String.valueOf(1));// 测试模式
			}
			request.put("ext", PaymentInterface.getInstance().getExt());
			JSONObject data = new JSONObject();
			// An entry missing from the map comes back null, and org.json's put removes a key when
			// the value is null, so that field is left out.
			data.put("order_id", order.get("order_id"));
			data.put("product_id", order.get("product_id"));
			data.put("product_name", order.get("product_name"));
			data.put("product_price", order.get("product_price"));// 金额
			data.put("product_count", order.get("product_count"));
			data.put("role_id", order.get("role_id"));
			data.put("role_name", order.get("role_name"));
			data.put("role_grade", order.get("role_grade"));
			data.put("role_balance", order.get("role_balance"));
			data.put("server_id", order.get("server_id"));
			data.put("notify_url", order.get("notify_url"));
			data.put("ext", order.get("ext"));
			request.put("data", data);
			pContent = request.toString();
			Log.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
