/*
 * Posts a JSON body to a subclass-chosen URL on a worker thread and reports the outcome to
 * observers on the main thread. Subclasses set pContent before execute, supply getURL and parse a
 * successful reply in onSuccess, which fills data. request sets code and message on every path, so
 * observers can read them once notified. The value passed to observers is 0 for success, 1 when
 * the server's code is nonzero, and 2 for an HTTP error or any exception.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.executor.AppConfig;
import com.renvanex.platform.util.LogAndVerifyUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/** 网络请求行为：把 pContent 提交到 getURL()，在主线程通知观察者（0 成功 / 1 失败 / 2 异常）
 *  服务器应答 {"code":0,"message":"...","data":{...}}，code 为 0 即成功并交给 onSuccess
 */
public abstract class BaseAction extends Observable {
	private static final String HOST = "http://platform.example/";
	private static final int TIMEOUT = 15000;

	protected Context context;
	protected String pContent;
	protected Object data;
	protected int code;
	protected String message;

	public BaseAction(Context context) {
		this.context = context;
	}

	protected abstract String getURL();

	/** 成功应答的处理，设置 data */
	protected abstract void onSuccess(JSONObject data) throws Exception;

	protected String formatUrl(String path) {
		return HOST + path;
	}

	protected void putCommonParams(JSONObject request) throws JSONException {
		request.put("appid", AppConfig.getSdkAppId());
		request.put("channel", AppConfig.getChannelId());
		request.put("platform_id", PlatformSdk.getInstance().getPlatformId());
		request.put("platform_name", PlatformSdk.getInstance().getPlatformName());
		// isDebug is sent, as the string "1", only for a debuggable app.
		if (AppConfig.isDebug()) {
			request.put("isDebug", String.valueOf(1));// 测试模式
		}
	}

	/** 在后台线程提交请求，结果在主线程通知 */
	public void execute() {
		// The handler is bound to the main looper, so observers run on the main thread whichever
		// thread called execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int result = request();
				handler.post(new Runnable() {
					@Override
					public void run() {
						setChanged();
						notifyObservers(result);
					}
				});
			}
		}).start();
	}

	private int request() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getURL()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			// A null pContent throws here and is reported as result 2 with code -1.
			out.write(pContent.getBytes("UTF-8"));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// A non-200 status such as 500 becomes the code and gives result 2, not 1.
				code = status;
				message = conn.getResponseMessage();
				return 2;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			String reply = body.toString("UTF-8");
			LogAndVerifyUtil.logInfo("ActionSupport", "response is " + reply);
			JSONObject response = new JSONObject(reply);
			// optInt gives 0 when "code" is absent, so such a reply counts as success.
			code = response.optInt("code");
			message = response.optString("message");
			if (code != 0) {
				return 1;
			}
			// An exception from onSuccess is caught below and turns a server success into result 2
			// with code -1.
			onSuccess(response);
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			code = -1;
			message = e.toString();
			return 2;
		}
	}
}
