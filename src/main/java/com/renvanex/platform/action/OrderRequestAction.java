/*
 * Submits an order built from a caller-supplied map of order fields, then writes the trade code
 * and callback values issued by the server back into that same map. buildRequest must run before
 * onSuccess, since onSuccess writes through the order field that buildRequest sets.
 */
package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.PaymentInterface;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.LogAndVerifyUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单
 */
public final class OrderRequestAction extends BaseAction {
	/**
	 * Holds the caller's map itself rather than a copy, so the caller can see the changes made in
	 * onSuccess.
	 */
	private Map<String, String> order;

	public OrderRequestAction(Context context) {
		super(context);
	}

	public final void buildRequest(Object... params) {
		try {
			// A non-Map argument throws ClassCastException, which the catch only prints, leaving
			// pContent unchanged.
			order = (Map<String, String>) params[0];

			JSONObject request = new JSONObject();
			putCommonParams(request);
			request.put("pid", UserInterface.getInstance().getPid());
			request.put("ext", PaymentInterface
					.getInstance().getExt());

			JSONObject data = new JSONObject();
			// org.json's put drops a key whose value is null, so any order field missing from the
			// map is left out of data.
			data.put("order_id", order.get("order_id"));
			data.put("product_id", order.get("product_id"));
			data.put("product_name", order.get("product_name"));
			data.put("product_price",
					order.get("product_price"));
			data.put("product_count",
					order.get("product_count"));
			data.put("role_id", order.get("role_id"));
			data.put("role_name", order.get("role_name"));
			data.put("role_grade", order.get("role_grade"));
			data.put("role_balance", order.get("role_balance"));
			data.put("server_id", order.get("server_id"));
			data.put("notify_url", order.get("notify_url"));
			data.put("ext", order.get("ext"));
			request.put("data", data);
			pContent = request.toString();

			LogAndVerifyUtil.logInfo("ActionSupport", "request content is "
					+ pContent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final String getURL() {
		return formatUrl("pay");
	}

	@Override
	protected final void onSuccess(JSONObject response) throws JSONException {
		LogAndVerifyUtil.logInfo("ActionSupport", "submit info success");
		// data is set to the whole reply before parsing, so it survives if a later getString
		// throws for a missing key. Keys copied before that point stay in the map.
		this.data = response;

		final JSONObject orderData = response.getJSONObject("data");
		order.put("trade_code",
				orderData.getString("trade_code"));
		order.put("client_callback",
				orderData.getString("client_callback"));
		order.put("platform_callback",
				orderData.getString("platform_callback"));
		order.put("platform_notify_url",
				orderData.getString("platform_notify_url"));
	}
}
