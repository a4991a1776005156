/*
 * Installs a singleton as the process-wide uncaught exception handler. On a crash it shows a
 * toast, stores the stack trace together with the fields of android.os.Build as a CrashRecord, and
 * then kills the process after a pause. The previous handler is used only when the exception is
 * null. setAnalytics must be called before a crash so the record can carry the app version code.
 */
package com.renvanex.base.analytics;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.renvanex.base.data.CrashRecord;
import com.renvanex.base.data.CrashStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to capture exceptions on the project and store them
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler, Runnable {

	private Context context;
	private static CrashHandler instance;
	private Map<String, String> extraInfo;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private AppContext analytics;

	/**
	 * The previous default handler is read before this object replaces it, so it is still
	 * reachable as a fallback.
	 */
	private CrashHandler(Context context) {
		this.context = context;
		extraInfo = new HashMap<String, String>();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this); //设置该类异常处理方法 
	}

	public static CrashHandler getInstance(Context context) {
		// Not synchronized; the Context from the first call is kept for all later calls.
		if (instance == null) {
			instance = new CrashHandler(context); 
		}
		return instance;
	}

	public void uncaughtException(Thread thread, Throwable exception) {
		exception.printStackTrace();
		if (!handleException(exception) && defaultHandler != null) {
			//交给Android操作系统默认的异常处理方法来处理
			defaultHandler.uncaughtException(thread, exception); 
		} else {
            try {          	
            	// The three-second wait gives the toast thread time to display before the process
            	// is killed.
            	Thread.sleep(1000 * 3);
            }catch (InterruptedException interruptedException) {          	 
            	interruptedException.printStackTrace();
            }

			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}
    private boolean handleException(Throwable exception) {
		if (exception == null) {
		    return false;	
		}

		// The toast thread starts first so it can show while crash data is collected and saved on
		// this thread.
		new Thread(this).start();
		collectDeviceInfo(context,extraInfo);
		saveCrashInfo(exception);
		return true;
	}
	private void saveCrashInfo(Throwable exception) {
		try {
			StringBuffer buffer = new StringBuffer();
			for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				buffer.append(key + "=" + value + "\n");
			}

			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			exception.printStackTrace(printWriter);
			Throwable cause = exception.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			buffer.append(writer.toString());
			CrashRecord record = new CrashRecord();
			// If setAnalytics was never called this throws, the catch below swallows it, and no
			// record is saved.
			record.versionCode = analytics.getVersionCode();
			record.timestamp = System.currentTimeMillis();
			record.content = buffer.toString().getBytes("UTF-8");
			new CrashStore(context).save(record);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    public void collectDeviceInfo(Context context,Map<String, String> info) {
		try {
			// Static fields need no instance, hence get(null); one failing field ends the loop but
			// keeps the entries collected before it.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				info.put(field.getName(), field.get(null).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    public void setAnalytics(AppContext analytics)
    {
    	this.analytics = analytics;
    }
    public void run() {
		try {
			if (context != null) {  
				// Toast needs a Looper on this background thread; loop() then blocks so the toast
				// keeps showing until the process dies.
				Looper.prepare();  
				Toast.makeText(context, "出问题啦！程序即将退出。", Toast.LENGTH_LONG).show();  
				Looper.loop();  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
