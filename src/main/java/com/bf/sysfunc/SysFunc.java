/*
 * Gives a native game engine access to Android services: device and network facts, battery and
 * time, preferences and files, dialogs, a loading spinner, an embedded WebView, sharing, and a
 * socket thread. The constructor fills shared static state, so it must run before any static
 * method is called. Static calls that touch the UI build a Message and post it to MyHandler, which
 * runs it on the thread that ran the constructor. Dialog button results wait in a queue until
 * MainThreadRun hands them to the engine. That method also pumps the socket thread and sends a
 * heartbeat while the timer is on.
 */
package com.bf.sysfunc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

@SuppressLint({ "SdCardPath", "Wakelock" }) public class SysFunc {
	// Set once by the constructor and read by nearly every static method, so all of them fail
	// before construction.
	static Activity mActivity;
	// The MyHandler instance that runs all queued UI work, keyed by Message.what. It is bound to
	// the looper of the thread that built SysFunc.
	static MyHandler Handler;
	// One small spinner shared by every AddLoadingView and RemoveLoadingView call. It is
	// repositioned on each show.
	static ProgressBar pb;
	// Screen size in pixels with width forced to be the longer side; see the swap in the
	// constructor.
	public static int nGameWidth;
	public static int nGameHeight;
	// Single hidden WebView reused for every page request; its layout, clients and visibility
	// change on each open.
	static WebView m_WebView;
	
	// Selector values for GetInfoFormJava. Their numbers overlap the handler codes below, but the
	// two sets are never compared with each other.
	static final int GetUniqueIdentifier = 0;
	static final int GetBundleIdentifierKey = 1;
	static final int GetBundleVersion = 2;
	static final int GetSystemVersion = 3;
	static final int GetScreenWidth = 4;
	static final int GetScreenHeight = 5;
	static final int MacAddress = 6;
	static final int GetNewIdentifier = 7;
	static final int GetScreenInch = 8;
	static final int GetIPAddress = 9;
	
	// Message.what codes read by MyHandler.handleMessage, together with LocalNotification through
	// WebViewAbout below.
	static final int HANDLER_ERROR = 9;
	static final int HANDLER_PAY = 10;
	static final int SHOW_TOAST = 11;
	
	static final int LocalNotification = 0;
	static final int SysMessageBox = 1;
	static final int AddLoading = 2;
	static final int RemoveLoading = 3;
	static final int Connect = 4;
	static final int Close = 5;
	static final int Send = 6;
	static final int WebViewAbout = 8;
	
	// Request kinds for the type argument of WebInvoke_toJava.
	static final int openURL = 1;
	static final int requestWebPage = 2;
	static final int cancelWebPage = 3;
	static final int refresh = 4;
	static final int requestLocalPage = 5;
	static final int sendDataJSP = 6;
	
	// Type tags passed to WriteConfig and Readconfig; they pick putString/getString or
	// putInt/getInt.
	static final int nString = 0;
	static final int nInt = 1;
	static BaseThread m_BaseThread;
	
	// Heartbeat timer flag and the time in milliseconds of the last start or beat; both are read
	// by MainThreadRun.
	static boolean m_bTimer = false;
	static long m_timeNow = 0;
	
	private static final String CHANNEL_FILE = "LobbyData.json";
	
	static PowerManager.WakeLock mWakeLock = null;
	
	// Last values from the battery broadcast. Until the first broadcast arrives, the level reads
	// 100 of 100 with unknown status.
	static int mBatterylevel = 100;
	static int mBatteryscale = 100;
	static int mBatterystatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
	static int mBatteryplugged = 0;
	
	// Network snapshot returned by GetCurNet. The type is 0 for none, 1 for Wi-Fi and 2 for other.
	// The level runs on a 0 to 100 scale, as given by mNetAllLevel.
	static int mNetType = 0;
	static int mNetLevel = 0;
	static int mNetAllLevel = 100;
	
	static TelephonyManager Tel;
	static MyPhoneStateListener MyListener;
	
	// 1 while a remote page is shown and 0 for a local asset page. A value above 0 makes page
	// loads show the spinner.
	public static int nCanGoback = 1;
	
	// Result of one dialog button press: result is the button index (0, 1 or 2) and notify is the
	// id the caller passed to SysMessageBox.
	class MsgBoxMsg
	{
		int result = 0;
		int notify = 0;
	}
	
	// FIFO of pending button results. Click listeners add to the tail; MainThreadRun removes one
	// entry from the head per call.
	private static Vector<MsgBoxMsg> vBoxMsg = new Vector<MsgBoxMsg>();
	
	public SysFunc(Context context, Activity parent) 
	{
		// Fields are static, so building a second SysFunc replaces the activity, handler, spinner
		// and WebView for every caller.
		mActivity = parent;
		
		Handler = new MyHandler();
		
		// Assumes the content view's root is a FrameLayout; the spinner and WebView are added on
		// top of the existing content.
		FrameLayout mainView = (FrameLayout)mActivity.findViewById(android.R.id.content).getRootView();
		
		pb = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleSmall);
		pb.setVisibility(View.GONE);
		mainView.addView(pb);
		
		m_WebView = new WebView(mActivity);
		m_WebView.setVisibility(View.GONE);
		m_WebView.getSettings().setJavaScriptEnabled(true);
		m_WebView.getSettings().setSupportZoom(true); 
		m_WebView.getSettings().setUseWideViewPort(true);
		m_WebView.getSettings().setLoadWithOverviewMode(true);
		m_WebView.setBackgroundColor(Color.TRANSPARENT);
        mainView.addView(m_WebView);
        
		m_BaseThread = new BaseThread(mActivity, 0);
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		nGameWidth = dm.widthPixels;
		nGameHeight = dm.heightPixels;
		// keep the game in landscape: width is always the longer side
		if (nGameHeight >= nGameWidth)
		{
			nGameWidth = dm.heightPixels;
			nGameHeight = dm.widthPixels;
		}
		
		MyListener = new MyPhoneStateListener();
		Tel = (TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Signal updates from here feed mNetLevel through MyPhoneStateListener; onPause stops them
		// and onResume starts them again.
		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
	public native void Register();
	
	// Launch data carried in the starting Intent's extras, filled by InitBundle and forwarded to
	// the engine by EnterTV.
	class TVData
	{
		int areaID = 0;
		int numID = 0;
		String userName = "";
		byte[] session = null;
		
		String roomName = "";
		int roomID = 0;
		String ip = "";
		int port = 0;
		int maxMlayer = 0;
		int tableCnt = 0;
		int chairCnt = 0;
		int tableStyle = 0;
		int playType = 0;
		int roomMode = 0;
		String roomRule = "";
	}
	
	private static boolean m_bTV = false;
	private static TVData m_TVData = null;
	// A "session" byte array in the extras switches on m_bTV and copies every listed extra into a
	// new TVData. If the array or the extras are missing, m_bTV is cleared and m_TVData keeps its
	// old value. Keys absent from the bundle read as 0 or null.
	public void InitBundle()
	{
		Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();
        if (null != bundle)
        {
        	Log.v("debug", "bundle Extras true");
        	if (null == bundle.getByteArray("session"))
        	{
        		m_bTV = false;
        	}
        	else
        	{
        		m_bTV = true;
        		
        		m_TVData = new TVData();

        		m_TVData.areaID = bundle.getInt("areaid");
        		m_TVData.userName = bundle.getString("username");
        		m_TVData.session = bundle.getByteArray("session");
        		
        		m_TVData.roomName = bundle.getString("roomname");
        		m_TVData.roomID = bundle.getInt("roomid");
        		m_TVData.ip = bundle.getString("ip");
        		m_TVData.port = bundle.getInt("port");
        		m_TVData.maxMlayer = bundle.getInt("maxplayer");
        		m_TVData.tableCnt = bundle.getInt("tablecnt");
        		m_TVData.chairCnt = bundle.getInt("chaircnt");
        		m_TVData.tableStyle = bundle.getInt("tablestyle");
        		m_TVData.playType = bundle.getInt("playtype");
        		m_TVData.roomMode = bundle.getInt("roommode");
        		m_TVData.roomRule = bundle.getString("roomrule");
        	}
        }
        else
        {
        	Log.v("debug", "bundle Extras false");
        	m_bTV = false;
        }
	}
		
	// The lock is created once, lazily. Because it is not reference-counted, any number of
	// acquires is undone by one release. The release only runs while the lock is held, so a pause
	// without a prior acquire does nothing.
	public void IsWakeUp(boolean isWakeUp)
	{
		if (null == mWakeLock)
		{
			PowerManager pm = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"WAKE_LOCK");
		}
		
		if (isWakeUp && null != mWakeLock)
		{
			mWakeLock.setReferenceCounted(false);
			mWakeLock.acquire();
		}
		else if (null != mWakeLock && mWakeLock.isHeld())
		{
			mWakeLock.release();  
		}
	}
	
	// Pairs with onPause: the battery receiver registered here must be registered before onPause
	// unregisters it, or unregisterReceiver throws.
	public void onResume() {
		IsWakeUp(true);
		Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_BATTERY_CHANGED);
		mActivity.registerReceiver(mBroadcastReceiver, f);
	}

	public void onPause() {
		IsWakeUp(false);
		Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}
	
	// Only drops focus from a focused, visible WebView on the first Back press. It returns false
	// so the activity still handles the key.
	public boolean onKeyDown(int nKeyCode, KeyEvent event) {
		if(m_WebView.isShown() && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && m_WebView.isFocused())
		{
			m_WebView.setFocusable(false);
		}
		return false;
	}
	
	// Stores raw level and scale; a caller gets percent as level * 100 / scale (for example 45 of
	// 50 gives 90).
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_BATTERY_CHANGED))
	        {
	        	mBatterylevel = intent.getIntExtra("level", 0);
	        	mBatteryscale = intent.getIntExtra("scale", 0);
	        	mBatterystatus = intent.getIntExtra("status", 0);
	        	mBatteryplugged = intent.getIntExtra("plugged", 0);
	        }
	    }
	};
	
	// Order is level, scale, status, plugged, matching the fields filled by the battery receiver.
	static int[] GetCurBattery()
	{
		return new int[] { mBatterylevel, mBatteryscale, mBatterystatus, mBatteryplugged }; 
	}
	
	// The month is shifted to run from 1 to 12 because Calendar months start at 0.
	static int[] GetCurCalendar()
	{
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		return new int[] { year, month, day, hour, minute, second };
	}
	
	// For Wi-Fi the level is read fresh from the RSSI. For mobile networks mNetLevel keeps
	// whatever the signal listener last stored, which is 0 before the first update.
	static int[] GetCurNet()
	{
		if (checkNetWorkStatus() == true)
		{
			if (isWifiActive() == true)
			{
				mNetType = 1;
				mNetLevel = getWifiRssi();
			}
			else
			{
				mNetType = 2;
			}
		}
		else
		{
			mNetType = 0;
			mNetLevel = 0;
		}
		
		return new int[] { mNetType, mNetLevel, mNetAllLevel };
	}
	
	// Maps RSSI linearly from -100 dBm (0) to -55 dBm (100), clamping outside that range. For
	// example, -80 gives (20 * 100) / 45 = 44.
	public static int CalcWifiLevel(int nRssi, int nInfinity)
	{
		int nMin = -100;
		int nMax = -55;
		if (nRssi <= nMin)
			return 0;
		else if (nRssi >= nMax)
			return 100;
		else
			return (int)((float)(nRssi - nMin) * 100 / (nMax - nMin));
	}
	
	// Buckets the GSM ASU reading into four levels: 12 and up gives 100, 8 to 11 gives 75, 4 to 7
	// gives 50, and anything lower (including 99 for unknown is not lower, so it gives 100)
	// follows the first test.
	public static int CalcSignalLevel(int asu)
	{
		if (asu > 11)
			return 100;
		else if (asu > 7)
			return 75;
		else if (asu > 3)
			return 50;
		else
			return 25;
	}
	
	// True only when an active network exists and reports itself available. With no active network
	// the result is false.
	private static boolean checkNetWorkStatus()
	{
		boolean netStatus = false;
		ConnectivityManager connManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		connManager.getActiveNetworkInfo();
		if (connManager.getActiveNetworkInfo() != null) 
		{
			netStatus = connManager.getActiveNetworkInfo().isAvailable();	
		}
		
		return netStatus;
	}
	
	private class MyPhoneStateListener extends PhoneStateListener
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength)
		{
			super.onSignalStrengthsChanged(signalStrength);
			mNetLevel = CalcSignalLevel(signalStrength.getGsmSignalStrength());
		}
	} 
	
	static int webview_width;
	static int webview_height;
	static int webview_HorAlign;
	static int webview_VerAlign;
	static int webview_HorMargin;
	static int webview_VerMargin;
	
	// Runs on the engine's thread. Page requests only store layout and page data in statics and
	// post WebViewAbout; the WebView itself is changed later on the handler's thread. openURL is
	// the exception: it starts a viewer activity right away.
	public static void WebInvoke_toJava(String url, String senddata, int nWidth, int nHeight, int hor_align, int ver_align, int left_margin, int top_margin, int type)
	{
		Message msg = new Message();
		switch (type) {
		case requestWebPage:
			msg.what = WebViewAbout;
			msg.arg1 = 1;
			msg.obj = url;
			webview_width = nWidth;
			webview_height = nHeight;
			webview_HorAlign = hor_align;
			webview_VerAlign = ver_align;
			// The top margin is kept in webview_HorMargin and the left margin in
			// webview_VerMargin. The handler reads them back crossed the same way, so topMargin
			// still gets top_margin.
			webview_HorMargin = top_margin;
			webview_VerMargin = left_margin;
			nCanGoback = 1;
			Handler.sendMessage(msg);
			break;
		case requestLocalPage:
			msg.what = WebViewAbout;
			msg.arg1 = 1;
			if (url.equals("Help/help3.html"))
				msg.arg2 = 1;
			// Saved for the handler: once the page finishes loading, this text is passed to the
			// page's getdata function and then cleared.
			sendurldata = senddata;
			// Local pages are read from the APK's assets through the WebView asset URL scheme.
			msg.obj = "file:///android_asset/" + url;
			webview_width = nWidth;
			webview_height = nHeight;
			webview_HorAlign = hor_align;
			webview_VerAlign = ver_align;
			webview_HorMargin = top_margin;
			webview_VerMargin = left_margin;
			nCanGoback = 0;
			// Hides any spinner still showing, because local pages (nCanGoback 0) never show one
			// while loading.
			RemoveLoadingView();
			Handler.sendMessage(msg);
			break;
		case cancelWebPage:
			msg.what = WebViewAbout;
			msg.arg1 = 2;
			Handler.sendMessage(msg);
			break;
		case refresh:
			msg.what = WebViewAbout;
			msg.arg1 = 3;
			Handler.sendMessage(msg);
			break;
		case sendDataJSP:
			msg.what = WebViewAbout;
			msg.arg1 = 4;
			msg.obj = senddata;
			Handler.sendMessage(msg);
			break;

		case openURL:
			Log.v("debug", "url=" + url);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	static String sendurldata = "";
	
	private static String toJsStringContent(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : String.valueOf(s).toCharArray()) {
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
				sb.append(c);
			} else {
				sb.append('\\').append('u').append(String.format("%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
    // Runs all UI work posted by the static methods, one branch per Message.what code. Its handler
    // thread is the only one that touches the dialog, the spinner or the WebView.
    public class MyHandler extends Handler {
        public void handleMessage(Message msg) {
        	if (msg.what == LocalNotification)
        	{
	        	// obj holds a one-element array whose single element is the notification text.
	        	// Notification id 1 is reused, so each new notification replaces the previous one.
	        	String [] lpszNotify = (String[])msg.obj;
	    	    NotificationManager nm = (NotificationManager)SysFunc.mActivity.getSystemService(Context.NOTIFICATION_SERVICE); 
	    	    Notification n = new Notification(android.R.drawable.ic_dialog_info,"来自示例应用的消息",System.currentTimeMillis()); 
	    	    
	    	    Intent intent = new Intent(SysFunc.mActivity, SysFunc.mActivity.getClass() );
	    	    PendingIntent pi = PendingIntent.getActivity(SysFunc.mActivity, 0, intent, 0); 
	    	    
	    	    n.setLatestEventInfo(SysFunc.mActivity, "示例应用", lpszNotify[0], pi);
	    	    n.flags |= Notification.FLAG_AUTO_CANCEL;
	    	    n.defaults |= Notification.DEFAULT_SOUND;
	    	    nm.notify(1, n);
        	}
        	else if (msg.what == SysMessageBox)
        	{
	        	// obj holds four strings: title, message, "|"-separated button labels, and the
	        	// notify id as decimal text. For example, "OK|Cancel" gives a positive OK (result
	        	// 0) and a neutral Cancel (result 1). Labels past the third are dropped.
	        	final String [] lpszMsg = (String[])msg.obj;
	        	String [] buttons = lpszMsg[2].split("\\|");
	        	
				AlertDialog.Builder adb = new AlertDialog.Builder(SysFunc.mActivity);
				adb.setTitle(lpszMsg[0])
	    		   .setIcon(android.R.drawable.ic_dialog_info)
	    		   .setMessage(lpszMsg[1])
	    		   .setCancelable(false)
	    		   ;
				
				int nButtonPos = 0;
				int nButtonCount = buttons.length;
				// Button slots are filled in order: positive, then neutral, then negative. Each
				// click queues its slot index with the notify id for MainThreadRun.
				if (nButtonPos < nButtonCount && buttons[nButtonPos] != null)
				{
					adb.setPositiveButton(buttons[nButtonPos++],new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int nNotify = Integer.parseInt(lpszMsg[3]);
							MsgBoxMsg msgboxmsg = new MsgBoxMsg();
							msgboxmsg.notify = nNotify;
							msgboxmsg.result = 0;
							vBoxMsg.addElement(msgboxmsg);
						}
					});
				}
				if (nButtonPos < nButtonCount && buttons[nButtonPos] != null)
				{
					adb.setNeutralButton(buttons[nButtonPos++],new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int nNotify = Integer.parseInt(lpszMsg[3]);
							MsgBoxMsg msgboxmsg = new MsgBoxMsg();
							msgboxmsg.notify = nNotify;
							msgboxmsg.result = 1;
							vBoxMsg.addElement(msgboxmsg);
						}
					});
				}
				if (nButtonPos < nButtonCount && buttons[nButtonPos] != null)
				{
					adb.setNegativeButton(buttons[nButtonPos++],new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int nNotify = Integer.parseInt(lpszMsg[3]);
							MsgBoxMsg msgboxmsg = new MsgBoxMsg();
							msgboxmsg.notify = nNotify;
							msgboxmsg.result = 2;
							vBoxMsg.addElement(msgboxmsg);
						}
					});
				}
				
				adb.show();
        	}
        	else if (msg.what == AddLoading)
        	{
        		// obj holds the center x, the center y and a size type, all as decimal strings.
        		// Type 0 gives a 64-pixel spinner; any other type gives 32 pixels.
        		final String [] LoadingInfo = (String[])msg.obj;
        		int x = Integer.parseInt(LoadingInfo[0]);
        		int y = Integer.parseInt(LoadingInfo[1]);
        		int type = Integer.parseInt(LoadingInfo[2]);
        		FrameLayout.LayoutParams lp = null;
        		if (type == 0)
        			lp = new FrameLayout.LayoutParams(64, 64);
        		else
        			lp = new FrameLayout.LayoutParams(32, 32);
        		
        		if (x != -1 && y != -1)
        		{
        			lp.gravity = Gravity.LEFT|Gravity.TOP;
        			// The margins are the center minus half the size. For example, x=200 and y=100
        			// with type 0 give leftMargin 168 and topMargin 68. If either coordinate is
        			// -1, the spinner is centered instead.
        			lp.leftMargin = x - (type==0?32:16);
        			lp.topMargin = y - (type==0?32:16);
        		}
        		else
        		{
        			lp.gravity = Gravity.CENTER;
        		}
	    		pb.setLayoutParams(lp);
	    		pb.setVisibility(View.VISIBLE);
        	}
        	else if (msg.what == RemoveLoading)
        	{
        		pb.setVisibility(View.GONE);
        	}
        	else if (msg.what == WebViewAbout)
        	{
        		// arg1: 1 = open page, 2 = close page, 3 = reload, 4 = send data to page
        		if (msg.arg1 == 1)
        		{
	        		m_WebView.loadUrl((String)msg.obj);
	        		// For a remote page the spinner shows and the WebView stays hidden until
	        		// loading reaches 100; a local page gets no spinner.
	        		if (nCanGoback > 0)
	        			AddLoadingView(-1, -1, 0);
		        	m_WebView.setWebChromeClient(new WebChromeClient(){
		        		public void onProgressChanged(WebView view, int newProgress)
				        {
		        			super.onProgressChanged(view, newProgress);
		        			Log.v("debug", "newProgress=" + newProgress);
		        			// A remote page is revealed only while the spinner is still showing,
		        			// so a page closed during loading (which hides the spinner) stays
		        			// hidden.
		        			if (newProgress == 100 && (pb.isShown() || nCanGoback == 0))
		        			{
		        				if (nCanGoback > 0)
		        					RemoveLoadingView();
		        				m_WebView.setVisibility(View.VISIBLE);
		        				if (!m_WebView.isFocused())
		        					m_WebView.requestFocus();
		        				
		        				if (!sendurldata.equals("")) {
		        					m_WebView.loadUrl("javascript:getdata('" + toJsStringContent(sendurldata) + "')");
		        					sendurldata = "";
		        				}
		        			}
				        }
		        	});
		        	// Links opened inside the page load in the same WebView. The view is hidden
		        	// and, for remote pages, the spinner shows again until progress reaches 100.
		        	m_WebView.setWebViewClient(new WebViewClient() {
		        		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		        		{
		        			
		        			if (nCanGoback > 0)
		        				AddLoadingView(-1, -1, 0);
		        			m_WebView.setVisibility(View.INVISIBLE);
		        			view.loadUrl(url);
		        			closeIMEKeyboard();
		        			return true;
		        		}
		        	});
		        	
		            // Alignment values are -1, 0 or 1 for start, center or end on each axis. Any
		            // other value adds no gravity on that axis.
		            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(webview_width, webview_height);
		            if (webview_HorAlign == -1)
		            	lp.gravity = Gravity.LEFT;
		            else if (webview_HorAlign == 0)
		            	lp.gravity = Gravity.CENTER_HORIZONTAL;
		            else if (webview_HorAlign == 1)
		            	lp.gravity = Gravity.RIGHT;
		            
		            if (webview_VerAlign == -1)
		            	lp.gravity |= Gravity.TOP;
		            else if (webview_VerAlign == 0)
		            	lp.gravity |= Gravity.CENTER_VERTICAL;
		            else if (webview_VerAlign == 1)
		            	lp.gravity |= Gravity.BOTTOM;
		            
		            lp.leftMargin = webview_VerMargin;
		            lp.topMargin = webview_HorMargin;
		            m_WebView.setLayoutParams(lp);
        		}
        		else if (msg.arg1 == 2)
        		{
        			// Close request: stop loading, hide the view and the keyboard. The loaded page
        			// stays in the WebView until the next load.
        			RemoveLoadingView();
	            	m_WebView.stopLoading();
	            	m_WebView.setVisibility(View.GONE);
	            	closeIMEKeyboard();
        		}
        		else if (msg.arg1 == 3)
        		{
	            	m_WebView.reload();
        		}
        		else if (msg.arg1 == 4)
        		{
        			// Passes the data to the page's wave function, escaped so that quotes in the
        			// data cannot end the JavaScript string.
        			m_WebView.loadUrl("javascript:wave('" + toJsStringContent((String)msg.obj) + "')");
        		}
        	}
        	else if (msg.what == HANDLER_ERROR)
        	{
        		
        	}
        	else if (msg.what == HANDLER_PAY)
        	{
        		
        	}
        	else if (msg.what == SHOW_TOAST)
        	{
        		// arg1 is passed straight to Toast as the duration, so callers should send
        		// Toast.LENGTH_SHORT or LENGTH_LONG.
        		Toast.makeText(SysFunc.mActivity, (String)msg.obj, msg.arg1).show();
        	}
        }
    }
    
    public native static void ButtonClickReturn(int notify, int value);
    public native static void BundleLoginData(int iAreaId, String szUsername, byte[] acSession);
    public native static void BundleRoomData(String szRoomName, int iRoomId, String szRoomAddr, int iRoomPort
    		, int iMaxPlayerCnt, int iTableCnt, int iChairCnt, int iTableType, int iGamePlayType
    		, int iGameMode, String szRoomRule);
    public native static void haveBytes(int nBytes);
    public native static void onSmsReceive(String strResp, String strUID);
    public native static int nativeInitTTSDK();
    public native static int nativeInitPaySDK(int nSdkID);
    public native static void onPayResult(boolean bResult, int nMsg);
    public native static void shareBackTTSDK(boolean bResult, int nMsg);
    public native static void errorBackTTSDK(int nMsg);
    public native static void do360SdkLoginGame(String uid ,String sessionID);
    
    native static void sendHeartBeat();
   
    // Only device decides the route: a value above 0 posts HANDLER_PAY and any other value posts
    // HANDLER_ERROR. The product fields are not placed in the message.
    public static void PayProduct(int device, String productName, String price, String productID, float rate, int NetType)
	{
		
		Message msg = new Message();
    	msg.what = 0;
		if (device > 0) {
			msg.what = HANDLER_PAY;
		}
		else {
			msg.what = HANDLER_ERROR;
		}
		if (msg.what != 0) {
			SysFunc.Handler.sendMessage(msg);
		}
	}
  
    // A path containing "sdcard" after its first character is treated as absolute, so
    // "/sdcard/a.png" qualifies but "sdcard/a.png" does not. Other names go under the parent of
    // the app's files directory, where any old file is deleted first. PNG is lossless, so the
    // quality of 90 has no effect.
    public void savePic(Bitmap bitmap,String strFileName) {
        try {
  
            if (strFileName.indexOf("sdcard") > 0) {
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(strFileName);
                    if (null != fos) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
  
            } else {
                String strDataDir = mActivity.getFilesDir().getParent();
                String strFile = strDataDir + "/" + strFileName;
                File f = new File(strFile);
                if (f.exists()) {
                    f.delete();
                }
                f.createNewFile();
                FileOutputStream fos = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
   
	// Reads the file as a classpath resource under /assets/ and joins its lines with no
	// separators. It returns null when the resource is missing or a read fails.
	public static String getResFileContent(String szFile, Context context)
	{
		InputStream stream = context.getClass().getResourceAsStream("/assets/" + szFile);
		if (null != stream)
		{
			StringBuilder str = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			try {
	    		while(reader.ready())
	    			str.append(reader.readLine());
				reader.close();
			} catch (IOException e) {
				return null;
			}
			
			return str.toString();
		}
		else
			return null;
	}
	
	// The bytes are decoded with the platform's default charset before being stored as a
	// preference string.
	static void SaveStringData(String key, byte[] data)
	{
		{
			WriteConfig(key, new String(data), nString);
		}
	}

	static void SaveIntData(String key, int value)
	{
		WriteConfig(key, String.valueOf(value), nInt);
	}
	
	static String LoadStringData(String key)
	{
		return Readconfig(key, nString);
	}

	// Returns 0 for a missing key, and also whenever the stored text cannot be parsed.
	static int LoadIntData(String key)
	{
		int value = 0;
		try
		{
			value = Integer.parseInt(Readconfig(key, nInt));
		}catch(Exception e){}
		return value;
	}

	static void RemoveData(String key)
	{
        RemoveConfig(key);
	}

	// Pass -1 for x or y to center the spinner. Arguments travel as strings because the handler
	// reads all array payloads as String[].
	static void AddLoadingView(int x, int y, int type)
	{
        String[] lpszMsg = new String[3];
        
    	lpszMsg[0] = new String();
    	lpszMsg[1] = new String();
    	lpszMsg[2] = new String();
    	
    	lpszMsg[0] = String.valueOf(x);
    	lpszMsg[1] = String.valueOf(y);
    	lpszMsg[2] = String.valueOf(type);
      
        Message m = new Message();
        m.what = AddLoading;
        m.obj = lpszMsg;
        Handler.sendMessage(m);
	}
	
	static void RemoveLoadingView()
	{
	    Message m = new Message();
	    m.what = RemoveLoading;
	    Handler.sendMessage(m);
	}

	
    public static boolean isTV()
    {
    	return m_bTV;
    }
    
    // Does nothing unless InitBundle found a session. Login data is sent before room data.
    public static void EnterTV()
    {
    	if (m_bTV)
    	{
    		BundleLoginData(m_TVData.areaID, m_TVData.userName, m_TVData.session);
    		BundleRoomData(m_TVData.roomName, m_TVData.roomID, m_TVData.ip, m_TVData.port, m_TVData.maxMlayer
    				, m_TVData.tableCnt, m_TVData.chairCnt, m_TVData.tableStyle, m_TVData.playType
    				, m_TVData.roomMode, m_TVData.roomRule);
    	}
    }
    
    // Only bStart changes state here; the heartbeat interval is the fixed 10 seconds checked in
    // MainThreadRun.
    static void operateTimer(boolean bStart, int nMicroSecs)
	{
		StartTimerTask(bStart, nMicroSecs, 0);
	}
 
    // Scans every network for one whose type name is "WIFI" and that is connected. Otherwise it
    // returns false.
    public static boolean isWifiActive()
    {  
        ConnectivityManager connectivity = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null)
        {  
            NetworkInfo[] info = connectivity.getAllNetworkInfo();  
            if (info != null)
            {  
                for ( int i = 0; i < info.length; i++ )
                {  
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected())
                    {  
                        return true;  
                    }  
                }  
            }  
        }  
        return false;  
    }  
    
   // Spaces are removed, so a model named "Pixel 7" becomes "Pixel7".
   static String GetDeviceName()
   {
		return Build.MODEL.replace(" ", "");
   }
   
   // Hides the soft keyboard only when the activity has a focused view to take the window token
   // from.
   public static void closeIMEKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != mActivity.getCurrentFocus())
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
	}
   
   // Copies the asset to external storage and registers it in the media store as a notification
   // sound. It then makes it the default notification sound and confirms with a dialog (notify id
   // 1). If the copy fails, the path is empty, the file check fails, and nothing else happens.
   static void SetSound(String sMp3, String sTitle, int nType)
   {
	   String szAbsolPath = SaveMp3ToSD(sMp3);
	   File newSoundFile = new File(szAbsolPath);
	    
	   if(newSoundFile.exists())
	   {
	       ContentValues values = new ContentValues();
	       values.put(MediaStore.MediaColumns.DATA, newSoundFile.getAbsolutePath()); 
	       values.put(MediaStore.MediaColumns.TITLE, sTitle);
	       values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
	       values.put(MediaStore.Audio.Media.ARTIST, "Some Artist");
	       values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
	       values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	       values.put(MediaStore.Audio.Media.IS_ALARM, false);
	       values.put(MediaStore.Audio.Media.IS_MUSIC, false);
	   
	       Uri uri = MediaStore.Audio.Media.getContentUriForPath(newSoundFile.getAbsolutePath());
	       ContentResolver cr = mActivity.getContentResolver();

	       // Any existing media row for the same file path is deleted first, so the insert never
	       // adds a second row for it.
	       Cursor cursor = cr.query(uri, null, MediaStore.MediaColumns.DATA+"=?", new String[] { newSoundFile.getAbsolutePath()}, null);
	       if(cursor!=null){
	           cursor.close();
	           cr.delete(uri, MediaStore.MediaColumns.DATA+"=?", new String[] { newSoundFile.getAbsolutePath()});
	       }
	   
	       Uri newUri = cr.insert(uri, values);
	       if(newUri != null){
	           RingtoneManager.setActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_NOTIFICATION, newUri);
	           SysMessageBox("设置通知铃声", "设置“" + sTitle + "”为通知铃声成功,请确定！", "确定", 1);
	       }
	   }
	}
   
	// Shared by LocalNotification and SysMessageBox; a null array leaves obj unset.
	private static void sendMessage(int nWhat, String [] lpszParam)
	{
        Message m = new Message();
        m.what = nWhat;
        if (lpszParam != null) {
        	m.obj = lpszParam;
        }
        Handler.sendMessage(m);
	}
	
   static void LocalNotification(String sInfo)
   {
	   String[] lpszParam = { new String() };
	    
	   lpszParam[0] = sInfo;

	   Log.v("debug", "LocalNotification" + sInfo);
	   sendMessage(LocalNotification, lpszParam);
   }
	
   // Button results arrive later through MainThreadRun as ButtonClickReturn(nNotify, index), not
   // as the return of this call.
   static void SysMessageBox(String sTitle, String sText, String sButtons, int nNotify)
   {
	    String[] lpszMsg = {new String(), new String(), new String(), new String()};
	    
	    lpszMsg[0] = sTitle;
	    lpszMsg[1] = sText;
	    lpszMsg[2] = sButtons;
	    lpszMsg[3] = String.valueOf(nNotify);

	    sendMessage(SysMessageBox, lpszMsg);
   }
   
   // The socket thread starts only after CreatSocket succeeds. The IP and port are stored either
   // way, so later calls see the new address.
   static boolean Connect(short sPort, String sIP)
   {

	   m_BaseThread.setIPAndPort(sIP, sPort);
	   if (true == m_BaseThread.CreatSocket())
	   {
		   m_BaseThread.StartService();
		   return true;
	   }
	   else
		   return false;
   }

   static void Close()
   {
		m_BaseThread.StopService();
   }
   
   // Starting records the current time, so the first heartbeat comes more than 10 seconds after
   // the start.
   static void StartTimerTask(boolean bFlag, int nMicroSecs, int nNumOfSecs)
   {
	   if (bFlag)
	   {
		   m_bTimer = true;
		   m_timeNow = (new Date()).getTime();
	   }
	   else
	   {
		   m_bTimer = false;
	   }
   }
   
   static void ShowToast(String szMsg, int nDuration) {
	    Message m = new Message();
	    m.what = SHOW_TOAST;
	    m.obj = szMsg;
	    m.arg1 = nDuration;
	    Handler.sendMessage(m);
	}
   
   // The len argument is not used. The return value is the full buffer length (0 for null),
   // whether or not a socket thread exists.
   public static int Send(byte[] sBuf, int len)
   {
	   if (m_BaseThread != null)
		   m_BaseThread.SendMsg(sBuf);
	   return (sBuf != null)? sBuf.length : 0;
   }
   
   public static byte[] Recv(int len)
   {
	   return ((m_BaseThread != null)?m_BaseThread.Recv(len):null);
   }

   // Expected to be called repeatedly by the engine. Each call delivers at most one queued button
   // result, so three quick clicks take three calls. While the timer is on, a heartbeat is sent
   // once more than 10 seconds (10000 ms) have passed since the last one or since the start.
   public static void MainThreadRun()
   {
	   if (m_BaseThread != null)
		   m_BaseThread.MainThreadRun();
			
		if (vBoxMsg.size() > 0)
		{
			MsgBoxMsg msgboxmsg = vBoxMsg.firstElement();
			vBoxMsg.removeElementAt(0);
			ButtonClickReturn(msgboxmsg.notify, msgboxmsg.result);
		}
	   
       if (m_bTimer)
       {
    	   long now = (new Date()).getTime();
    	   if (now - m_timeNow > 10 * 1000)
    	   {
    		   sendHeartBeat();
    		   
    		   
    		   m_timeNow = now;
    	   }
       }
   }
    
   // Returns 0 with no phone radio, no SIM or an unmatched code. Otherwise it maps groups of
   // subscriber-code prefixes to 3, 2 or 1. When the subscriber id is null, the SIM operator code
   // is matched instead.
   public static int getSimType(){
		int type = 0;

		TelephonyManager telephonyManager = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				return type;
			}

			int simState = telephonyManager.getSimState();
			if (TelephonyManager.SIM_STATE_ABSENT == simState) {
				return type;
			}
			
			String simId = telephonyManager.getSubscriberId();
			if (null == simId)
				simId = telephonyManager.getSimOperator();
			if (null != simId) {
				if (simId.startsWith("46000") || simId.startsWith("46002")
						|| simId.startsWith("46007") || simId.startsWith("46020")) {
					type = 3;
				} else if (simId.startsWith("46001") || simId.startsWith("46006")) {
					type = 2;
				} else if (simId.startsWith("46003") || simId.startsWith("46005") || simId.startsWith("46011")) {
					type = 1;
				}
			}
		}

		return type;
	} 

    @SuppressWarnings("unused")
	public static void CreateLocalNotification(String szMsg, int nType, int time)
    {
    	
    }


	// nMillis is passed straight to the vibrator as a single vibration length.
	public static void QuakeTimes(int nMillis)
	{
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(nMillis);
	}
	
	public void onActivityResult(int nRequestCode, int nResultCode, Intent data){
		
	}
	   
    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().toString()
                + File.separator;
    }
   
    public static boolean isSdcardReady() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
            return true;
        else
            return false;
    }
   
   // Writes the bytes to a file in a "renvanex" folder at the external storage root, replacing its
   // contents. Only that one folder level is created, and errors are printed and swallowed.
   static void SaveSDData(String fileName, byte[] data)
   {
	   if(Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED))
	    {
	     try {
	     File dir = new File(getSdcardPath() + "renvanex/");
	     File path = new File(getSdcardPath() + "renvanex/" + fileName);

	     if(!dir.exists()){
	      dir.mkdir();
	     }

	     if(!path.exists()){
	      path.createNewFile();
	     }

	     FileOutputStream fos = new FileOutputStream(path);

	     fos.write(data);
	     fos.close();
	     } catch (Exception e) {
	     e.printStackTrace();
	     }
	    }
   }
   
   // Lines are joined with no separators. An empty string is returned when storage is not mounted,
   // the file is missing or a read fails.
   static String LoadSDData(String fileName)
   {
	   try {
	   if (Environment.getExternalStorageState().equals(
			    android.os.Environment.MEDIA_MOUNTED))
			   {
			    File path = new File(getSdcardPath() + "renvanex/" + fileName);
			    if(path.exists())
			    {
			     FileInputStream fis = new FileInputStream(getSdcardPath() + "renvanex/" + fileName);
			     BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			     StringBuilder sb = new StringBuilder("");
			     String line;
			     while((line=br.readLine())!=null){
			      sb.append(line);
			     }
			     br.close();
			     fis.close();
			     return sb.toString();
			    }
			   }
			  } catch (Exception e) {
			   e.printStackTrace();
			  }
	   
	   return "";
   }
   
   // The target is renvanex/<package>/<fileName> on external storage. An existing file is reused
   // without copying again. Otherwise every directory on the parent path is created in turn, and
   // the asset is copied in 1 KB chunks. It returns "" when the card is missing (after showing a
   // dialog) or on any error.
   public static String SaveMp3ToSD(String fileName)
   {
	   String szAbsolPath = "";
	   if (isSdcardReady())
	   {
		   try {
			   String szPath = getSdcardPath() + "renvanex/" + mActivity.getApplication().getPackageName();
			   File path = new File(szPath + "/" + fileName);
			   if (!path.exists())
			   {
				   File parentpath=new File(path.getParent());

				    // Rebuilds the parent path one segment at a time from the root and creates
				    // each missing directory, because mkdir creates only the last level.
				    StringTokenizer tk=new StringTokenizer(path.getParent(),"/");
				    String strPath = "/" + tk.nextToken() + "/";
				    while(tk.hasMoreTokens())
				    {
				     strPath += tk.nextToken() + "/";
				     File filePath=new File(strPath);
				     if(!filePath.exists())
				     {
				      filePath.mkdir();
				     }
				    }

				   if(!parentpath.exists())
				   {
				    	parentpath.mkdir();
				   }
				    
				   if(!path.exists())
				   {
					   path.createNewFile();
				   }
				    
				   try (FileOutputStream fos = new FileOutputStream(path);
	
				   InputStream is = mActivity.getResources().getAssets().open(fileName)) {
				   	
				   byte[] buffer = new byte[1024];
			 
				   int length = 0;
				   while ((length = is.read(buffer)) > 0) {
					   fos.write(buffer, 0, length);
				   }
				   }
				   
				   szAbsolPath = path.getAbsolutePath();
			   }
			   else
			   {
				   szAbsolPath = path.getAbsolutePath();
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
	   	   }
	   }
	   else
	   {
	       SysMessageBox("设置通知铃声", "没有找到sd卡,不能设置通知铃声！", "确定", 1);
	   }

	   return szAbsolPath;
   }
   
   // Null or empty keys are ignored. All preference helpers share the file named by sConName.
   public static void RemoveConfig(String key)
   {
       try {
       	
			SharedPreferences.Editor prefEditor = mActivity.getSharedPreferences(sConName, Context.MODE_PRIVATE).edit();
			
			if (null != key && key.length() > 0)
			{
				prefEditor.remove(key);
				prefEditor.commit();
			}
        }
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
  static String sConName = "config";
  
  // The value is stored under the given type tag. A value for nInt that cannot be parsed is
  // skipped, but the editor is still committed. Null or empty keys and null values write nothing.
  public static void WriteConfig(String key, String value, int nType)
  {
	  try {
	  	
			SharedPreferences.Editor prefEditor = mActivity.getSharedPreferences(sConName, Context.MODE_PRIVATE).edit();

			if (null != key && key.length() > 0 && null != value)
			{
				if (nType == nString)
					prefEditor.putString(key, value);
				else if (nType == nInt)
				{
					try
					{
						prefEditor.putInt(key, Integer.parseInt(value));
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
				prefEditor.commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
  
  // Missing keys read as "" for nString and "0" for nInt. An unknown type tag always returns "".
  public static String Readconfig(String key, int nType)
	{
		String value = "";
		SharedPreferences sp = null;

		try {
			sp = mActivity.getSharedPreferences(sConName, Context.MODE_PRIVATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (nType == nString)
		{
			if (null != sp)
				if (sp.contains(key))
					value = sp.getString(key, "");
				else
					value = "";
			else
				value = "";
		}
		else if (nType == nInt)
		{
			if (null != sp)
				if(sp.contains(key))
					value = String.valueOf(sp.getInt(key, 0));
				else
					value = "0";
			else
				value = "0";
		}
		
		return value;
	}
  
	// The Wi-Fi address is a little-endian int, so its lowest byte is the first octet. For
	// example, 0x0100A8C0 becomes 192.168.0.1.
	private static String GetIPAddress()
	{
		WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		
		int wifiIp = wifiinfo.getIpAddress();
		return (wifiIp & 0xFF) + "." + ((wifiIp >>>= 8) & 0xFF) + "." + 
				((wifiIp >>>= 8) & 0xFF) + "." + (wifiIp >>> 8 & 0xFF);
	}
	
	// Returns a 0 to 100 level from CalcWifiLevel, or 1 if the Wi-Fi lookup throws.
	public static int getWifiRssi()
	{
		int res = 1;
		try {
			WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			res = CalcWifiLevel(connectionInfo.getRssi(), 100);
		}catch(Exception e)
		{
		}
		
		return res;
	}
	
	// Returns the address with colons removed, or "1" on any failure. GetInfoFormJava treats "1"
	// as no usable address.
	public static String getLocalMacAddress()
	{
		String mac = "1";
		
		try
		{
			WifiManager wifiManager = (WifiManager)mActivity.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			
			mac = wifiinfo.getMacAddress().replace(":", "");
		} catch (Exception e) {
		}
		
		return mac;
	}
	
    // Returns the requested fact as a string, or null for an unknown selector.
    public static String GetInfoFormJava(int nFlagID)
    {
    	String IMEI = null;
    	switch (nFlagID) {
		case GetUniqueIdentifier:
			IMEI = ((TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (IMEI == null || IMEI.length() <= 0)
			{
				IMEI = Settings.Secure.getString(mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
			
			return IMEI;
		case GetBundleIdentifierKey:
	    	return mActivity.getPackageName();
		case GetBundleVersion:
	    	PackageManager packageManager = mActivity.getPackageManager();
	    	try {
	    	PackageInfo packageInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
	    	return String.valueOf(packageInfo.versionName);
	    	} catch (Exception e) {
		    		return "1";
			}
		case GetSystemVersion:
			return android.os.Build.VERSION.SDK;
		case GetScreenWidth:
			return String.valueOf(nGameWidth);
		case GetScreenHeight:
			return String.valueOf(nGameHeight);
		case MacAddress:
			return getLocalMacAddress();

		case GetNewIdentifier:
			String identifier = "";
			
			identifier = ((TelephonyManager)mActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (identifier == null || identifier.length() <= 0)
				identifier = getLocalMacAddress();
			// The fallbacks run in order: device id, then MAC address, then the secure Android id
			// when both are empty or the MAC lookup gave "1".
			if (identifier == null || identifier.length() <= 0 || identifier.equals("1"))
				identifier = Settings.Secure.getString(mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			return identifier;
		case GetScreenInch:
			DisplayMetrics dm = new DisplayMetrics();
			
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int x = dm.widthPixels;
			int y = dm.heightPixels;
			// Diagonal in pixels divided by dots per inch. For example, 1920x1080 at 480 dpi gives
			// about 2202.9 / 480, or 4.59.
			double screenInches = Math.sqrt(Math.pow(x,2) + Math.pow(y,2));
			screenInches /= dm.densityDpi;
			return String.valueOf(screenInches);
		case GetIPAddress:
			return GetIPAddress();
		default:
			break;
		}
		return null;

    }
	
	public static void OpenWifiSetting()
	{	
		mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	// Returns the package name. It returns "AppName1" only if the package lookup fails.
	public static String GetAppName() {
		String AppName = "AppName1";
		PackageManager pm = mActivity.getPackageManager();
		try {
			AppName = pm.getPackageInfo(mActivity.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return AppName;
	}
	
    // Checks for an installed package whose name matches case-insensitively; no URL is involved.
    public static boolean CanOpenURL(String bundle){
    	Log.e("CanOpenURL", bundle);
    	boolean bRet = false;
    	List<PackageInfo> packageInfo = mActivity.getPackageManager().getInstalledPackages(0);
    	for(int i=0 ;i<packageInfo.size();i++)
    	{
    		if(packageInfo.get(i).packageName.equalsIgnoreCase(bundle))
    		{
    			bRet=true;
    			break;
    		}
    	}
        return bRet;
    }
    
    // Starts the launch activity of the named package, but only when it is installed.
    public static void OpenURL(String bundle){
    	Log.e("OpenURL", bundle);
		if (CanOpenURL(bundle)) {
			Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(bundle);
			mActivity.startActivity(intent);			
		}
    }
    
	public static boolean CheckWifiConnection(){
		ConnectivityManager connManager = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo.isAvailable() && wifiInfo.isConnected()) {
			return true;
		}
		return false;
	}
	
	public static String getSourceApkPath(Context context, String pkgName){
		if (TextUtils.isEmpty(pkgName)) {
			return null;
		}
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(pkgName, 0);
			return app.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return null;
	}
	// Finds handlers for sending the APK file and keeps only those whose process name contains
	// "bluetooth". Two specific process names are preferred; otherwise the first remaining entry
	// is used. A toast reports failure when none is found.
	public static void SendAPKByBluetooth(){
		PackageManager packageManager = mActivity.getPackageManager();
		List<ResolveInfo> apps = null;
		Intent intent = null;
		Map<String, ActivityInfo> other = null;
		try {
			intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			String sourceDir = getSourceApkPath(mActivity, mActivity.getPackageName());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sourceDir)));
			intent.setType("*/*");
			apps = packageManager.queryIntentActivities(intent, 0);

			other = new HashMap<String, ActivityInfo>();
			for (ResolveInfo r : apps) {
				ActivityInfo ai = r.activityInfo;
				String processName = ai.applicationInfo.processName;
				if (processName.contains("bluetooth")) {
					other.put(processName, ai);
				}
			}
		} catch (Exception e) {
				Toast.makeText(mActivity, "文件分享失败" , Toast.LENGTH_SHORT).show();
		}

		ActivityInfo info = null;
		info = other.get("com.android.bluetooth");
		if (info == null) {
			info = other.get("com.mediatek.bluetooth");
		}

		if (info == null) {
			for (ActivityInfo candidate : other.values()) {
				info = candidate;
				break;
			}
		}

		if (info != null) {
			intent.setComponent(new ComponentName(info.packageName, info.name));
			mActivity.startActivity(intent);
		} else {
			Toast.makeText(mActivity, "文件分享失败",
					Toast.LENGTH_SHORT).show();
		}
	}
	// Sends the APK through the system chooser to any app that accepts a file share. A missing
	// path or a start failure shows a toast.
	public static void SendAPKByOtherShare(){
		String sourceDir = getSourceApkPath(mActivity, mActivity.getPackageName());
		if (sourceDir == null) {
			Toast.makeText(mActivity, "文件分享失败",
					Toast.LENGTH_SHORT).show();
		} else {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sourceDir)));
				intent.setType("*/*");
				mActivity.startActivity(Intent.createChooser(intent, ""));
			} catch (Exception e) {
				Toast.makeText(mActivity, "文件分享失败" , Toast.LENGTH_SHORT).show();
			}
		}
	}
}
