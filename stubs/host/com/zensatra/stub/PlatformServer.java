/*
 * Backend stand-in for the platform server (platform.example), routed by Backend. It answers the
 * JSON that the platform actions post with {"code", "message", "data"}: login checks the third
 * login's uid and session and returns the user's data with a platform user id (pid); pay keeps the
 * order and returns its trade_code and callbacks (client_callback carries the billing SDK's ware
 * number for a product listed in `wares`); pay/orderQuery returns a kept order's fields (by
 * order_id for order_type 0, by trade_code for 1) signed SHA1withRSA with a key of the
 * stand-in's own, which the platform's key does not match; plugin/status returns a cfgs entry for
 * each name asked, with the status that `pluginStatus` gives it (1, open, when not listed). The last request body to each path is kept
 * in `requests`.
 */
package com.zensatra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
	public static final Map<String, String> requests = new ConcurrentHashMap<String, String>();
	public static final Map<String, Integer> wares = new ConcurrentHashMap<String, Integer>();
	public static final Map<String, Integer> pluginStatus = new ConcurrentHashMap<String, Integer>();
	/** trade_code to the order's fields as JSON text */
	private static final Map<String, String> orders = new ConcurrentHashMap<String, String>();
	private static final Map<String, KeyPair> keys = new ConcurrentHashMap<String, KeyPair>();
	private static final AtomicInteger tradeCount = new AtomicInteger();

	private static KeyPair keyPair() {
		synchronized (keys) {
			if (!keys.containsKey("rsa")) {
				try {
					KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
					generator.initialize(1024);
					keys.put("rsa", generator.generateKeyPair());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return keys.get("rsa");
		}
	}

	static void register() {
		Backend.route("platform.example", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath().substring(1);
				JSONObject reply;
				try {
					String body = new String(Backend.body(exchange), "UTF-8");
					requests.put(path, body);
					JSONObject request = new JSONObject(body);
					reply = answer(path, request);
				} catch (Exception e) {
					reply = result(1, "bad request: " + e, null);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				Backend.reply(exchange, 200, reply.toString().getBytes("UTF-8"));
			}
		});
	}

	private static JSONObject answer(String path, JSONObject request) throws Exception {
		String platformId = request.optString("platform_id");
		JSONObject data = request.optJSONObject("data");
		if ("login".equals(path)) {
			if (data == null || data.optString("uid").isEmpty() || data.optString("session").isEmpty()) {
				return result(1, "invalid session", null);
			}
			JSONObject user = new JSONObject();
			user.put("pid", platformId + "_" + data.getString("uid"));
			user.put("uid", data.getString("uid"));
			user.put("uname", data.optString("uname"));
			return result(0, "ok", user);
		}
		if ("pay".equals(path)) {
			if (data == null || data.optString("order_id").isEmpty() || data.optString("product_price").isEmpty()) {
				return result(1, "order_id and product_price wanted", null);
			}
			String tradeCode = "T" + platformId + "-" + tradeCount.incrementAndGet();
			JSONObject order = new JSONObject();
			order.put("order_id", data.getString("order_id"));
			order.put("trade_code", tradeCode);
			order.put("product_id", data.optString("product_id"));
			order.put("product_price", data.getString("product_price"));
			order.put("status", "0");
			orders.put(tradeCode, order.toString());
			Integer number = wares.get(data.optString("product_id"));
			JSONObject reply = new JSONObject();
			reply.put("trade_code", tradeCode);
			reply.put("client_callback", number == null ? "" : new JSONObject().put("number", number).toString());
			reply.put("platform_callback", "pid=" + request.optString("pid") + "&trade_code=" + tradeCode);
			reply.put("platform_notify_url", "http://platform.example/pay/notify/" + platformId);
			return result(0, "ok", reply);
		}
		if ("pay/orderQuery".equals(path)) {
			String key = request.optInt("order_type") == 1 ? "trade_code" : "order_id";
			for (String fields : orders.values()) {
				JSONObject order = new JSONObject(fields);
				if (order.getString(key).equals(request.optString("order_id"))) {
					JSONObject reply = new JSONObject(fields);
					reply.put("sign", sign(reply));
					return result(0, "ok", reply);
				}
			}
			return result(1, "no such order", null);
		}
		if ("plugin/status".equals(path)) {
			JSONArray names = data.getJSONArray("plgs");
			JSONArray cfgs = new JSONArray();
			for (int i = 0; i < names.length(); i++) {
				Integer status = pluginStatus.get(names.getString(i));
				cfgs.put(new JSONObject().put("name", names.getString(i)).put("status", status == null ? 1 : status));
			}
			return result(0, "ok", new JSONObject().put("cfgs", cfgs));
		}
		return result(1, "no such path " + path, null);
	}

	/** The fields sorted by key, values URL-encoded, joined as k=v&k=v, signed SHA1withRSA. */
	private static String signedContent(JSONObject fields) throws Exception {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			sorted.put(key, URLEncoder.encode(fields.optString(key), "utf-8"));
		}
		StringBuilder content = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			content.append(content.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return content.toString();
	}

	private static String sign(JSONObject fields) throws Exception {
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initSign(keyPair().getPrivate());
		signature.update(signedContent(fields).getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private static JSONObject result(int code, String message, JSONObject data) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("code", code);
			reply.put("message", message);
			if (data != null) {
				reply.put("data", data);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return reply;
	}
}
