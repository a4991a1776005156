/*
 * Sends one request to the analytics server and hands the answer to observers. A caller creates a
 * task for one type, sets its body with one of the setters, adds observers and calls start; run
 * then posts the body from a new thread, picking the address by type, and for the server address
 * type loads the answer into ReportConfig. Observers get the answer text on the main thread, or
 * null when the request failed, and read getErrorCode for the reason.
 */
package com.renvanex.base.remote;

import android.content.Context;
import android.os.Handler;

import com.renvanex.base.data.ByteWriter;
import com.renvanex.base.data.Reportable;

import org.json.JSONException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

/**
 * Posts one MessagePack body to the analytics server on a thread of its own, then tells its
 * observers on the main thread. Types: 0 device info, 1 report (to the address the server gave,
 * see ReportConfig), 3 server address.
 */
public class RemoteTask extends Observable implements Runnable {

	public static final int TYPE_DEVICE_INFO = 0;
	public static final int TYPE_REPORT = 1;
	public static final int TYPE_SERVER_ADDRESS = 3;

	private static final String DEVICE_INFO_URL = "http://analytics.example/device";
	private static final String SERVER_ADDRESS_URL = "http://analytics.example/address";
	/**
	 * Used for both connecting and reading, 15 seconds each.
	 */
	private static final int TIMEOUT = 15 * 1000;

	private final int type;
	private final Handler handler;
	private Reportable body;
	/**
	 * Written on the worker thread and read by observers on the main thread; it stays 0 after
	 * success.
	 */
	private volatile int errorCode;
	private volatile String errorMessage;

	RemoteTask(Context context, int type) {
		this.type = type;
		// Bound to the main looper, so observers are notified on the main thread whatever thread
		// started the task.
		handler = new Handler(context.getMainLooper());
	}

	public void setAddressParams(String appId, String groupId, String clientType,
			String sdkVersion, String osVersion) {
		// Five strings become a five-item array with header 0x95; a null argument is sent as nil.
		body = strings(appId, groupId, clientType, sdkVersion, osVersion);
	}

	public void setDeviceParams(String appId, String groupId, String channelId, String deviceId,
			String imei, String serial, String clientType, String model, String versionName) {
		body = strings(appId, groupId, channelId, deviceId, imei, serial, clientType, model,
				versionName);
	}

	public void setReport(Reportable report) {
		body = report;
	}

	public void start() {
		// Each start makes a new thread named after the type, for example "RemoteTask-1".
		new Thread(this, "RemoteTask-" + type).start();
	}

	/** 0 after success; the HTTP status, or -1 when the request could not be made. */
	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void run() {
		String url;
		// Any type other than 3 or 0 goes to the report address ReportConfig gives at the moment
		// of the run.
		if (type == TYPE_SERVER_ADDRESS)
			url = SERVER_ADDRESS_URL;
		else if (type == TYPE_DEVICE_INFO)
			url = DEVICE_INFO_URL;
		else
			url = ReportConfig.getReportUrl();
		String answer = null;
		try {
			answer = post(url);
			if (answer != null && type == TYPE_SERVER_ADDRESS)
				ReportConfig.load(answer);
		} catch (IOException e) {
			errorCode = -1;
			errorMessage = e.toString();
		} catch (JSONException e) {
			errorCode = -1;
			errorMessage = e.toString();
		}
		final String result = answer;
		handler.post(new Runnable() {
			public void run() {
				// Observable notifies nobody unless setChanged is called first.
				setChanged();
				notifyObservers(result);
			}
		});
	}

	/** Returns the answer's text, or null with errorCode set when the status is not 200. */
	private String post(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-msgpack");
			// The length announced here is body.size(), so writeTo must write exactly that many
			// bytes for the request to go through.
			conn.setFixedLengthStreamingMode(body.size());
			OutputStream out = new BufferedOutputStream(conn.getOutputStream());
			body.writeTo(new ByteWriter(out));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				errorCode = status;
				errorMessage = conn.getResponseMessage();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0)
				answer.write(buffer, 0, n);
			in.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static Reportable strings(final String... values) {
		return new Reportable() {
			public void writeTo(ByteWriter writer) throws IOException {
				writer.writeArrayHeader(values.length);
				for (String value : values)
					writer.writeString(value);
			}

			public int size() {
				// Sized by the same rules writeTo follows, so the fixed-length body matches.
				int size = ByteWriter.arrayHeaderSize(values.length);
				for (String value : values)
					size += ByteWriter.stringSize(value);
				return size;
			}
		};
	}
}
