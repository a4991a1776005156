package com.renvanex.base.remote;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the server-address request answers: where reports go and whether device info is
 * reported. Until it has answered, reports go to the default address and device info is off.
 */
public class ReportConfig {

	/**
	 * Used until load reads an answer, and whenever the answer has no url.
	 */
	static final String DEFAULT_REPORT_URL = "http://analytics.example/report";

	/**
	 * volatile so a load on one thread is seen by readers on other threads without a lock.
	 */
	private static volatile String reportUrl = DEFAULT_REPORT_URL;
	private static volatile boolean deviceInfoEnabled;

	public static boolean isDeviceInfoEnabled() {
		return deviceInfoEnabled;
	}

	static String getReportUrl() {
		return reportUrl;
	}

	/** Reads the server's answer: {"url": report address, "deviceInfo": boolean}. */
	static void load(String answer) throws JSONException {
		JSONObject json = new JSONObject(answer);
		// A missing key keeps the default address with device info off; a non-object answer throws
		// before either field changes.
		reportUrl = json.optString("url", DEFAULT_REPORT_URL);
		deviceInfoEnabled = json.optBoolean("deviceInfo", false);
	}
}
