/*
 * Sends an order query with the order id and type, then checks the reply's signature and reports
 * the order status together with the result of that check. The signed text is rebuilt on the
 * client from every reply field except sign, sorted by key.
 */
package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.executor.AppConfig;
import com.renvanex.platform.util.LogAndVerifyUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询action
 */
public final class OrderQueryAction extends BaseAction {
	public OrderQueryAction(Context context) {
		super(context);
	}

	public final void buildRequest(Object... params) {
		JSONObject request = new JSONObject();
		try {
			putCommonParams(request);
			request.put("appid", AppConfig.getSdkAppId());
			// params[0] is the order id and params[1] is the order type. With fewer than two
			// arguments this throws, and the catch only prints the error.
			request.put("order_id", params[0]);
			request.put("order_type", params[1]);
			pContent = request.toString();

			LogAndVerifyUtil.logInfo("ActionSupport", "request content is "
					+ pContent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final String getURL() {
		return formatUrl("pay/orderQuery");
	}

	@Override
	protected final void onSuccess(JSONObject response)
			throws UnsupportedEncodingException, JSONException {
		JSONObject data = response.getJSONObject("data");

		Iterator<String> iterator = data.keys();
		List<String> keyList = new ArrayList<String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (!"sign".equals(key)) {
				keyList.add(key);
			}
		}
		// TreeMap sorts keys in ascending order, and each value is URL-encoded as UTF-8 first. For
		// example, {status:"1", amount:"6", sign:"s"} yields "amount=6&status=1".
		TreeMap<String, String> paramMap = new TreeMap<String, String>();
		for (String key : keyList) {
			paramMap.put(key,
					URLEncoder.encode(data.optString(key), "utf-8"));
		}
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			builder.append("&" + entry.getKey() + "=" + entry.getValue());
		}
		// substring(1) drops the leading "&". If sign is the only key, the builder is empty and
		// this call throws.
		String content = builder.substring(1);
		String sign = data.optString("sign");
		// verify
		String status = data.optString("status");

		// The result is the status followed by the string form of what verifySignature returns,
		// checked against the fixed key string.
		this.data = new StringBuilder(status).append(
				LogAndVerifyUtil.verifySignature(
						content,
						sign,
						"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyesxvCKEiWA2ie4QpGN9xCtI8q6HqmspYl+4aN8YRTS1adT4pxrvw3ZXMleBA+AFL9ZZzt40Vkgq893wO4jT23UdoSkLfRajHMfCyKZP7cxmrok7YSGFiyBdsucJ+IbbE//H+egha6ixbv14TO6ObCBjn6EVjLqccrGOUVoikbwIDAQAB",
						"UTF-8")).toString();

	}

}
