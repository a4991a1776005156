/*
 * Tracks analytics sessions, page visits and custom events, and uploads stored data through remote
 * tasks. init must run first: it builds the device and app metadata, and when no app id is
 * available it disables the remote switch, which makes the lifecycle and event methods return
 * early. Otherwise it installs the crash handler, records the active day and uploads stored
 * sessions through SessionStore.init. In parallel it resolves the device id and asks for the
 * server address; on either outcome it uploads device detail, stored crashes and optionally device
 * info. onResume and onPause share currentSession, currentPage and lastActiveTime to split
 * activity into sessions separated by more than 30 seconds of inactivity.
 */
package com.renvanex.base.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.base.Information;
import com.renvanex.base.ObtainDeviceidCallback;
import com.renvanex.base.data.CrashRecord;
import com.renvanex.base.data.CustomEvent;
import com.renvanex.base.data.DeviceIdProvider;
import com.renvanex.base.data.DeviceInfo;
import com.renvanex.base.data.PageRecord;
import com.renvanex.base.data.SessionRecord;
import com.renvanex.base.data.SessionReport;
import com.renvanex.base.data.SessionStore;
import com.renvanex.base.remote.RemoteSwitch;
import com.renvanex.base.remote.RemoteTask;
import com.renvanex.base.remote.ReportConfig;
import com.renvanex.base.remote.TaskFactory;
import com.renvanex.base.remote.TaskObserver;
import com.renvanex.base.util.DeviceUtil;
import com.renvanex.base.util.StorageUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * collects all meta data, including app start times and other session info
 * 
 */
public class BaseSdkEntry {
	/**
	 * Session that pages and events are attached to; created lazily by onResume or onEvent and
	 * replaced when a session expires.
	 */
	SessionRecord currentSession;
	PageRecord currentPage;
	DeviceInfo deviceInfo;
	AppContext appInfo;
	/**
	 * Time of the last recorded onPause, or the session start; onResume measures the idle gap from
	 * it.
	 */
	long lastActiveTime;
	/**
	 * True while a session upload is in flight; both callbacks clear it so a later call can upload
	 * again.
	 */
	boolean reportingSessions;
	Information information;

	/**
	 * The startup reports are chained to this task's completion and run on both outcomes, so a
	 * failed address lookup does not block them.
	 */
	private void fetchServerAddress(final Context context) {
		final RemoteTask serverAddressTask = (RemoteTask) TaskFactory.createTask(context,
				RemoteTask.TYPE_SERVER_ADDRESS);
		serverAddressTask.setAddressParams(appInfo.getAppId(), appInfo.getGroupId(),
				appInfo.getClientType(), appInfo.getSdkVersion(), deviceInfo.osVersion);
		serverAddressTask.addObserver(new TaskObserver(serverAddressTask) {

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				Log.i("BaseSdkEntry", "get server address failure");
				reportStartup(context);
			}

			@Override
			public void onSuccess(Object result) {
				Log.i("BaseSdkEntry", "get server address success");
				reportStartup(context);
			}
		});
		serverAddressTask.start();
	}

	private void reportDeviceInfo(Context context) {
		if (!RemoteSwitch.isDisabled()) {
			final RemoteTask deviceInfoTask = (RemoteTask) TaskFactory.createTask(
					context, RemoteTask.TYPE_DEVICE_INFO);
			deviceInfoTask.setDeviceParams(appInfo.getAppId(), appInfo.getGroupId(),
					appInfo.getChannelId(), deviceInfo.deviceId, "null",
					DeviceUtil.getDeviceSerial(context), appInfo.getClientType(),
					Build.MODEL,appInfo.getVersionName());
			deviceInfoTask.start();
		}
	}

	private void reportDailyActive(Context context) {
		try {
			// Whole days since the epoch by integer division; for example 172800000 ms gives day
			// 2, and any time within that day gives the same value.
			long daySinceEpoch = System.currentTimeMillis() / (1000 * 60 * 60 * 24);	
			String storedDay = StorageUtil.getValue(context, "activeAppsTime");
			// A missing stored value counts as day 0, so the first launch differs from today and
			// is marked as a new day.
			long activeAppsTime = TextUtils.isEmpty(storedDay) ? 0 : Long.parseLong(storedDay);
			if (activeAppsTime != daySinceEpoch)
			{
				SessionReport.markNewDay(context);
				Log.i("BaseSdkEntry", "the interval more than one day for launch");
			} 
			// Stored on every run, so only the first launch of each day triggers markNewDay.
			StorageUtil.putValue(context, "activeAppsTime", String.valueOf(daySinceEpoch));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportDeviceDetail(Context context) {
		if (!RemoteSwitch.isDisabled()) {			
			// The flag is written only in onSuccess, so any stored value means an earlier upload
			// succeeded; after a failure the detail is sent again on the next startup.
			String reported = StorageUtil.getValue(context, "firstLaunch");
			if (reported != null)
			{
				Log.i("BaseSdkEntry", "device detail has been reported");
				return;
			}
			final RemoteTask detailTask = (RemoteTask) TaskFactory.createTask(
					context, RemoteTask.TYPE_REPORT);
			final SessionReport detailReport = new SessionReport(appInfo,
					deviceInfo);
			detailReport.addEntry(SessionReport.ENTRY_DEVICE_DETAIL, deviceInfo.getDetail());
			detailTask.setReport(detailReport);
			detailTask.addObserver(new TaskObserver(detailTask) {

				@Override
				public void onFailure(int errorCode, String errorMessage) {
					Log.i("BaseSdkEntry", "report device detail failure");
				}

				@Override
				public void onSuccess(Object result) {
					StorageUtil.putValue(context, "firstLaunch", "true");
					Log.i("BaseSdkEntry", "report device detail success");
				}
			});
			detailTask.start();
		}		
	}

	//It will be cancel the http request when database empty.
	private void reportSessions(Context context) {
		if (RemoteSwitch.isDisabled())
			return;

		if (reportingSessions)
			return;

		// null means nothing is stored; the flag then stays false and the pending remote task is
		// cancelled.
		final SessionReport sessionReport = SessionStore.loadSessions(appInfo,
				deviceInfo);
		if (sessionReport == null) {
			Log.w("BaseSdkEntry", "session in db is empty, cancel remote task");
			SessionStore.cancelRemoteTask();
			return;
		}
		reportingSessions = true;
		final List<SessionReport.Entry> models = sessionReport.getEntries();
		final RemoteTask sessionTask = (RemoteTask) TaskFactory.createTask(context,
				RemoteTask.TYPE_REPORT);
		sessionTask.setReport(sessionReport);
		sessionTask.addObserver(new TaskObserver(sessionTask) {

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				Log.i("BaseSdkEntry", "report sessions failure, cancel remote task");
				SessionStore.cancelRemoteTask();
				reportingSessions = false;
			}

			@Override
			public void onSuccess(Object result) {
				Log.i("BaseSdkEntry", "report sessions success...");
				for (SessionReport.Entry model : models) {
					final SessionRecord record = (SessionRecord) model.value;
					// The current session's own row is kept because onResume may still update its
					// duration; the pages and events already sent are deleted regardless.
					if (currentSession == null
							|| !currentSession.sessionId.equals(record.sessionId))
						SessionStore.delete(0,
								String.valueOf(record.id));
					SessionStore.delete(1, record.pageIds);
					SessionStore.delete(2, record.eventIds);
					if (DebugMode.isEnabled())
						Log.i("BaseSdkEntry", "report sessions success " + sessionReport);
				}
				reportingSessions = false;
			}
		});
		sessionTask.start();
	}

	private void reportExceptions(Context context) {
		if (RemoteSwitch.isDisabled())
			return;

		final SessionReport exceptionReport = SessionStore.loadExceptions(
				appInfo, deviceInfo);
		if (exceptionReport == null) {
			Log.w("BaseSdkEntry", "exception in db is empty");
			return;
		}
		final RemoteTask exceptionTask = (RemoteTask) TaskFactory.createTask(
				context, RemoteTask.TYPE_REPORT);
		exceptionTask.setReport(exceptionReport);
		exceptionTask.addObserver(new TaskObserver(exceptionTask) {

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				Log.i("BaseSdkEntry", "report exceptions failure");
			}

			@Override
			public void onSuccess(Object result) {
				Log.i("BaseSdkEntry", "report exceptions success");
				List<SessionReport.Entry> models = exceptionReport.getEntries();
				// Only the crash rows included in this report are deleted; a failed upload leaves
				// them stored for the next startup.
				for (SessionReport.Entry model : models) {
					CrashRecord record = (CrashRecord) model.value;
					SessionStore.delete(3,String.valueOf(record.id));
				}
			}
		});
		exceptionTask.start();
	}

	private SessionRecord createSession(Context context) {
		SessionRecord record = new SessionRecord();
		record.startTime = System.currentTimeMillis();
		record.sessionId = UUID.randomUUID().toString();
		record.networkFlag = DeviceUtil.isConnected(context) ? 1 : -1;
		record.status = 0;
		// interval stays 0 unless onResume sets it for a session that replaces an expired one.
		record.interval = 0;		
		return record;
	}

	/**
	 * Called from both fetchServerAddress callbacks; device info is sent only when ReportConfig
	 * allows it.
	 */
	private void reportStartup(Context context) {
		reportDeviceDetail(context);
		reportExceptions(context);	
		if (ReportConfig.isDeviceInfoEnabled())
		{
			reportDeviceInfo(context);
		}
	}

	public String getDeviceId(Context context) {
		String deviceId;
		try {
			deviceId = DeviceIdProvider.getDeviceId(context);
		} catch (Exception e) {
			e.printStackTrace();
			deviceId = "unkonw";
		}
		return deviceId;
	}

	public void onResume(Activity activity) {
		if (RemoteSwitch.isDisabled()) {
			return;
		}
		if (currentSession == null) {
			currentSession = createSession(activity);
			SessionStore.saveSession(currentSession);
		}

		long currentTime = System.currentTimeMillis();
		// Before any pause in this session lastActiveTime may be older than the start, so it is
		// raised to the start and the active span below is never negative.
		if (lastActiveTime < currentSession.startTime)
			lastActiveTime = currentSession.startTime;
		long milliseconds = lastActiveTime - currentSession.startTime;
		// Spans under half a second become -1000 ms, which stores a duration of -1 once divided by
		// 1000.
		if (milliseconds < 1000 / 2)
			milliseconds = -1000;
		// A session ends when the app comes back more than 30 s after the last pause; for example
		// last pause at 0 and resume at 31000 ms expires it.
		final boolean expired = (currentTime - lastActiveTime) > 30 * 1000;
		if (expired) {
			// Example: session start 10000, last pause 70000, resume at 120000. The 50000 ms gap
			// expires the session, the old one is saved with duration 60 s, and the new one gets
			// interval 110000 ms measured from the old start.
			currentSession.duration = milliseconds / 1000;
			SessionStore.updateSession(currentSession);

			final long interval = currentTime - currentSession.startTime;
			currentSession = createSession(activity);
			currentSession.interval = interval;
			SessionStore.saveSession(currentSession);
			lastActiveTime = currentTime;
		}
		// The previous page's name becomes the referrer; the first page of the process gets an
		// empty one.
		String refer = currentPage == null ? "" : currentPage.name;
		currentPage = new PageRecord();
		currentPage.name = activity.getLocalClassName();
		currentPage.sessionId = currentSession.sessionId;
		currentPage.startTime = currentTime;
		currentPage.duration = 0;
		currentPage.refer = refer;
		currentPage.elapsedTime = SystemClock.elapsedRealtime();
		SessionStore.savePage(currentPage);
	}

	/**
	 * The provider is called synchronously, so the callback runs on the calling thread before this
	 * returns; if the provider throws, the callback is never invoked.
	 */
	public void obtainDeviceId(Context context, ObtainDeviceidCallback obtainDeviceidCallback) {
		try {
			final String deviceId = DeviceIdProvider.getDeviceId(context);
			if (obtainDeviceidCallback != null)
			{
				obtainDeviceidCallback.onReceived(deviceId);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void init(final Context context, String app_id, String channel_id, String gid) {
		DebugMode.init(context);
		deviceInfo = new DeviceInfo(context);
		DeviceIdProvider.init(context, deviceInfo);
		appInfo = new AppContext(context);
		if (!TextUtils.isEmpty(app_id))
			appInfo.setAppId(app_id);
		if (!TextUtils.isEmpty(channel_id))
			appInfo.setChannelId(channel_id);
		if (!TextUtils.isEmpty(gid))
			appInfo.setGroupId(gid);
		appInfo.printDebugInfo();
		if (TextUtils.isEmpty(appInfo.getAppId())) {
			Log.e("BaseSdkEntry", "----------------------------");
			Log.e("BaseSdkEntry", "analytics sdk appid is empty");
			Log.e("BaseSdkEntry", "----------------------------");
			// This makes onResume, onPause, onEvent and the session, exception, device info and
			// device detail uploads return early.
			RemoteSwitch.setDisabled(true);
		} else {
			Log.i("BaseSdkEntry", "analytics sdk appid setted");
			// Gives the crash handler the app metadata it needs to stamp the version code on saved
			// crashes.
			CrashHandler.getInstance(context).setAnalytics(appInfo);
			reportDailyActive(context);
			// The runnable uploads stored sessions, first fetching the device id when DeviceInfo
			// has none.
			SessionStore.init(context, new Runnable() {

				public void run() {
					if (deviceInfo.deviceId == null)
					{
						obtainDeviceId(context, new ObtainDeviceidCallback() {

							@Override
							public void onReceived(String deviceid) {
								deviceInfo.deviceId = deviceid;
								reportSessions(context);
							}
						});
					}
					else
					{
						reportSessions(context);
					}  
				}
			});
			// The server address lookup, and with it the startup reports, waits for the device id;
			// if the id cannot be obtained, none of them start.
			obtainDeviceId(context, new ObtainDeviceidCallback() {
				
				@Override
				public void onReceived(String deviceid) {
					deviceInfo.deviceId = deviceid;
					fetchServerAddress(context);
				}
			});
		}
	}

	public void onEvent(Context context, String eventId, String eventLabel,
			Map<String, Object> attributes) {
		if (RemoteSwitch.isDisabled()) {
			Log.e("BaseSdkEntry", "remote disabled analysis");
			return;
		}
		// Events logged before the first onResume still get a session, created and saved here.
		if (currentSession == null) {
			currentSession = createSession(context);
			SessionStore.saveSession(currentSession);
		}
		CustomEvent event = new CustomEvent();
		event.eventId = eventId;
		event.label = eventLabel;
		event.attributes = attributes;
		event.timestamp = System.currentTimeMillis();
		event.sessionId = currentSession.sessionId;
		SessionStore.saveEvent(event);
	}

	public Information getInformation(final Context context) {
		// Built once and cached; later calls return the same object even if device or network data
		// have changed.
		if (information != null) {
			return information;
		}
		information = new Information();		
		information.putData("deviceId", DeviceIdProvider.getDeviceId(context));
		information.putData("deviceType", appInfo.getClientType());
		information.putData("deviceVersionCode", deviceInfo.versionCode);
		information.putData("deviceOS", "android");
		information.putData("deviceMobile", deviceInfo.mobile);
		information.putData("deviceOsVer", deviceInfo.osVersion);
		information.putData("devicePixel", deviceInfo.resolution);
		// A network type of 0 is reported as "wifi"; any other type uses the network name.
		information.putData("deviceNetwork", deviceInfo.networkType == 0 ? "wifi" : deviceInfo.networkName);
		information.putData("deviceCarrier", deviceInfo.carrier);
		information.putData("appVersionName", appInfo.getVersionName());
		information.putData("appVersionCode", appInfo.getVersionCode());
		return information;
	}

	public void onPause(Activity activity) {
		if (RemoteSwitch.isDisabled()) {
			return;
		}

		// Only a pause matching the page last resumed is recorded; a mismatch is logged and leaves
		// lastActiveTime unchanged.
		if (currentPage != null
				&& activity.getLocalClassName().equals(currentPage.name)) {
			final long current = System.currentTimeMillis();
			currentPage.duration = (int) (current - currentPage.startTime);
			SessionStore.updatePage(currentPage);
			// The next onResume compares against this pause time for the 30 second limit.
			lastActiveTime = current;
		} else {
			Log.e("BaseSdkEntry","did you forget to call onResume or onPause? " + activity.getLocalClassName());
		}
	}
}
