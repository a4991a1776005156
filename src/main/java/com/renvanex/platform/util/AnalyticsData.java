/*
 * Sends counted custom analytics events through StandardEvent for each step of third-party login
 * and payment and for the matching server calls. Every event carries the current platform id,
 * result events also carry the message, and the result code picks which event id and name are
 * sent.
 */
package com.renvanex.platform.util;

import android.content.Context;

import com.renvanex.base.StandardEvent;
import com.renvanex.platform.PlatformSdk;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsData {
	
	/**
	 * Result values for the server events; only DATA_SUCCESS is told apart, so DATA_FAIL and
	 * DATA_CANCEL both count as a failure.
	 */
	public static final int DATA_SUCCESS = 1;
	public static final int DATA_FAIL = -1;
	public static final int DATA_CANCEL = -2;
	
	public static void loginServerResEvent(Context ctx, int result, String msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("platformId", PlatformSdk.getInstance().getPlatformId());
		map.put("msg", msg);
		// For example, result -2 (DATA_CANCEL) falls to the default and is sent as 600006
		// login_server_res_fail.
		switch (result) {
		case DATA_SUCCESS:
			StandardEvent.setCustomEventForCount(ctx, "600005", "login_server_res_suc", map);
			break;
		default:
			StandardEvent.setCustomEventForCount(ctx, "600006", "login_server_res_fail", map);
			break;
		}
	}
	
	public static void loginThirdEvent(Context ctx) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("platformId", PlatformSdk.getInstance().getPlatformId());
		StandardEvent.setCustomEventForCount(ctx, "600001", "login_3rd", map);
	}
	
	public static void loginThirdResEvent(Context ctx, int result, String msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("platformId", PlatformSdk.getInstance().getPlatformId());
		map.put("msg", msg);
		// Uses the login listener codes from UserExecutor: 102 is success, 106 is cancel, and
		// anything else, such as 105, is a failure.
		switch (result) {
		case 102:
			StandardEvent.setCustomEventForCount(ctx, "600002", "login_3rd_res_suc", map);
			break;
		case 106:
			StandardEvent.setCustomEventForCount(ctx, "600004", "login_3rd_res_cancel", map);
			break;
		default:
			StandardEvent.setCustomEventForCount(ctx, "600003", "login_3rd_res_fail", map);
			break;
		}
	}
	
	public static void payServerEvent(Context ctx) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("platformId", PlatformSdk.getInstance().getPlatformId());
		StandardEvent.setCustomEventForCount(ctx, "600007", "pay_server", map);
	}
	
	public static void payServerResEvent(Context ctx, int result, String msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("platformId", PlatformSdk.getInstance().getPlatformId());
		map.put("msg", msg);
		// Same split as the login server event: 1 sends pay_server_res_suc, and every other value
		// sends pay_server_res_fail.
		switch (result) {
		case DATA_SUCCESS:
			StandardEvent.setCustomEventForCount(ctx, "600008", "pay_server_res_suc", map);
			break;
		default:
			StandardEvent.setCustomEventForCount(ctx, "600009", "pay_server_res_fail", map);
			break;
		}
	}
	
	public static void payThirdResEvent(Context ctx, int result, String msg) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("platformId", PlatformSdk.getInstance().getPlatformId());
		map.put("msg", msg);
		// Uses the payment listener codes: 200 is success, 202 is cancel (PaymentExecutor sends it
		// for SDK failure code 2), and anything else, such as 201, is a failure.
		switch (result) {
		case 200:
			StandardEvent.setCustomEventForCount(ctx, "600010", "pay_3rd_res_suc", map);
			break;
		case 202:
			StandardEvent.setCustomEventForCount(ctx, "600012", "pay_3rd_res_cancel", map);
			break;
		default:
			StandardEvent.setCustomEventForCount(ctx, "600011", "pay_3rd_res_fail", map);
			break;
		}
	}

}
