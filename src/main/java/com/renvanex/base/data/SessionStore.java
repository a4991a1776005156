/*
 * Keeps sessions, pages, custom events and crashes in one SQLite database until they are reported,
 * and drives the periodic report run. init opens the database and posts the first run on the main
 * thread; each run queues the next before calling the task, and saving or updating a session, page
 * or event queues a run only when none is pending. loadSessions and loadExceptions build reports
 * from every stored row, and delete removes the rows a report carried while keeping session rows
 * still marked open. All state is static, so one store serves the whole process.
 */
package com.renvanex.base.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Message;

import com.renvanex.base.analytics.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's SQLite store: tables 0 sessions, 1 pages, 2 events, 3 crashes. It also runs the
 * remote task given to init: at once when the store is ready, then every REPORT_INTERVAL while
 * anything is saved, until cancelRemoteTask; the next save starts it again.
 */
public class SessionStore {

	private static final String DB_NAME = "renvanex_analytics.db";
	/**
	 * Indexed by the table number that delete takes, so this order must stay in step with the
	 * numbers callers pass.
	 */
	private static final String[] TABLES = { "sessions", "pages", "events", "crashes" };
	private static final int MSG_REPORT = 1;
	private static final long REPORT_INTERVAL = 30 * 1000;

	private static SQLiteOpenHelper helper;
	private static Context appContext;
	private static Handler handler;
	private static Runnable remoteTask;
	/** Sessions saved and not yet ended by their entry, whichever entry of the process it is. */
	private static final Set<String> openSessions = new CopyOnWriteArraySet<String>();

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT keeps row ids growing, so an id deleted after a report is never
			// reused. Pages and events point to their session by the text session_id, not by its
			// row id.
			db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, session_id TEXT,"
					+ " start_time INTEGER, network_flag INTEGER, status INTEGER,"
					+ " session_interval INTEGER, duration INTEGER)");
			db.execSQL("CREATE TABLE pages (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
					+ " session_id TEXT, start_time INTEGER, duration INTEGER, refer TEXT,"
					+ " elapsed_time INTEGER)");
			db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id TEXT,"
					+ " label TEXT, attributes TEXT, timestamp INTEGER, session_id TEXT)");
			db.execSQL("CREATE TABLE crashes (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " version_code TEXT, timestamp INTEGER, content BLOB)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/** Opens the store for the context, then runs task on the main thread. */
	public static synchronized void init(Context context, Runnable task) {
		// Closing the earlier helper lets init run again, for example with another context,
		// without leaving the old database open.
		if (helper != null)
			helper.close();
		appContext = context.getApplicationContext();
		helper = new Helper(appContext);
		// Opening here creates the tables at once, so the first run finds them ready.
		helper.getWritableDatabase();
		remoteTask = task;
		// Runs pending on the old handler are dropped, so only the new handler drives the cycle.
		if (handler != null)
			handler.removeMessages(MSG_REPORT);
		handler = new Handler(appContext.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				runRemoteTask();
				return true;
			}
		});
		// Sent with no delay, yet the task still runs later, when the main looper handles the
		// message, not inside init.
		handler.sendEmptyMessage(MSG_REPORT);
	}

	private static void runRemoteTask() {
		Runnable task;
		synchronized (SessionStore.class) {
			// Queueing the next run before the task runs lets the task call cancelRemoteTask to
			// end the cycle; the task is read under the same lock that init takes.
			handler.sendEmptyMessageDelayed(MSG_REPORT, REPORT_INTERVAL);
			task = remoteTask;
		}
		task.run();
	}

	private static synchronized void scheduleRemoteTask() {
		// hasMessages keeps repeated saves from stacking extra runs. Before init there is no
		// handler, so saves only store their rows.
		if (handler != null && !handler.hasMessages(MSG_REPORT))
			handler.sendEmptyMessageDelayed(MSG_REPORT, REPORT_INTERVAL);
	}

	public static synchronized void cancelRemoteTask() {
		if (handler != null)
			handler.removeMessages(MSG_REPORT);
	}

	private static synchronized SQLiteDatabase database(Context context) {
		// Opens lazily with the given context when init has not run; methods that pass appContext
		// rely on init or an earlier call having set it.
		if (helper == null) {
			appContext = context.getApplicationContext();
			helper = new Helper(appContext);
		}
		return helper.getWritableDatabase();
	}

	private static SQLiteStatement statement(Context context, String sql, Object... values) {
		SQLiteStatement statement = database(context).compileStatement(sql);
		for (int i = 0; i < values.length; i++)
			DatabaseUtils.bindObjectToProgram(statement, i + 1, values[i]);
		return statement;
	}

	private static long insert(Context context, String sql, Object... values) {
		SQLiteStatement statement = statement(context, sql, values);
		try {
			// Returns the new row's _id, which the save methods keep on the record so later
			// updates and deletes can find that row.
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	private static void update(String sql, Object... values) {
		SQLiteStatement statement = statement(appContext, sql, values);
		try {
			statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	public static void saveSession(SessionRecord record) {
		record.id = insert(appContext, "INSERT INTO sessions (session_id, start_time, network_flag,"
				+ " status, session_interval, duration) VALUES (?, ?, ?, ?, ?, ?)",
				record.sessionId, record.startTime, record.networkFlag, record.status,
				record.interval, record.duration);
		// Marked open, the session's row survives delete even if a report carrying it succeeds
		// before updateSession.
		openSessions.add(record.sessionId);
		scheduleRemoteTask();
	}

	/** Ends the session: its entry writes its last values and starts another. */
	public static void updateSession(SessionRecord record) {
		update("UPDATE sessions SET status = ?, session_interval = ?, duration = ? WHERE _id = ?",
				record.status, record.interval, record.duration, record.id);
		openSessions.remove(record.sessionId);
		scheduleRemoteTask();
	}

	public static void savePage(PageRecord page) {
		page.id = insert(appContext, "INSERT INTO pages (name, session_id, start_time, duration,"
				+ " refer, elapsed_time) VALUES (?, ?, ?, ?, ?, ?)", page.name, page.sessionId,
				page.startTime, page.duration, page.refer, page.elapsedTime);
		scheduleRemoteTask();
	}

	public static void updatePage(PageRecord page) {
		// Only the duration changes; the page's other columns stay as first saved.
		update("UPDATE pages SET duration = ? WHERE _id = ?", page.duration, page.id);
		scheduleRemoteTask();
	}

	public static void saveEvent(CustomEvent event) {
		// The new row id is not kept on the event; loadEvents gathers the ids itself.
		insert(appContext, "INSERT INTO events (event_id, label, attributes, timestamp, session_id)"
				+ " VALUES (?, ?, ?, ?, ?)", event.eventId, event.label, event.attributesText(),
				event.timestamp, event.sessionId);
		scheduleRemoteTask();
	}

	static void saveCrash(Context context, CrashRecord record) {
		// Takes its own context so it can open the store before init; it queues no report run.
		record.id = insert(context, "INSERT INTO crashes (version_code, timestamp, content)"
				+ " VALUES (?, ?, ?)", record.versionCode, record.timestamp, record.content);
	}

	/** Every stored session with its pages and events, or null when there is none. */
	public static SessionReport loadSessions(AppContext app, DeviceInfo device) {
		SQLiteDatabase db = database(appContext);
		SessionReport report = new SessionReport(app, device);
		Cursor cursor = db.rawQuery("SELECT _id, session_id, start_time, network_flag, status,"
				+ " session_interval, duration FROM sessions ORDER BY _id", null);
		try {
			while (cursor.moveToNext()) {
				SessionRecord record = new SessionRecord();
				record.id = cursor.getLong(0);
				record.sessionId = cursor.getString(1);
				record.startTime = cursor.getLong(2);
				record.networkFlag = cursor.getInt(3);
				record.status = cursor.getInt(4);
				record.interval = cursor.getLong(5);
				record.duration = cursor.getLong(6);
				loadPages(db, record);
				loadEvents(db, record);
				report.addEntry(SessionReport.ENTRY_SESSION, record);
			}
		} finally {
			cursor.close();
		}
		// Returning before takeNewDay keeps the new-day mark for the next report that has
		// sessions.
		if (report.getEntries().isEmpty())
			return null;
		report.newDay = SessionReport.takeNewDay(appContext);
		return report;
	}

	private static void loadPages(SQLiteDatabase db, SessionRecord record) {
		Cursor cursor = db.rawQuery("SELECT _id, name, start_time, duration, refer, elapsed_time"
				+ " FROM pages WHERE session_id = ? ORDER BY _id", new String[] { record.sessionId });
		// Collects the row ids as "3,7,9", the form delete takes, so exactly the rows sent can be
		// removed.
		StringBuilder ids = new StringBuilder();
		try {
			while (cursor.moveToNext()) {
				PageRecord page = new PageRecord();
				page.id = cursor.getLong(0);
				page.name = cursor.getString(1);
				page.sessionId = record.sessionId;
				page.startTime = cursor.getLong(2);
				page.duration = cursor.getInt(3);
				page.refer = cursor.getString(4);
				page.elapsedTime = cursor.getLong(5);
				record.pages.add(page);
				if (ids.length() > 0)
					ids.append(',');
				ids.append(page.id);
			}
		} finally {
			cursor.close();
		}
		record.pageIds = ids.toString();
	}

	private static void loadEvents(SQLiteDatabase db, SessionRecord record) {
		Cursor cursor = db.rawQuery("SELECT _id, event_id, label, attributes, timestamp"
				+ " FROM events WHERE session_id = ? ORDER BY _id", new String[] { record.sessionId });
		StringBuilder ids = new StringBuilder();
		try {
			while (cursor.moveToNext()) {
				CustomEvent event = new CustomEvent();
				event.eventId = cursor.getString(1);
				event.label = cursor.getString(2);
				event.attributes = CustomEvent.parseAttributes(cursor.getString(3));
				event.timestamp = cursor.getLong(4);
				event.sessionId = record.sessionId;
				record.events.add(event);
				if (ids.length() > 0)
					ids.append(',');
				// An event's row id is kept only here, in eventIds.
				ids.append(cursor.getLong(0));
			}
		} finally {
			cursor.close();
		}
		record.eventIds = ids.toString();
	}

	/** Every stored crash, or null when there is none. */
	public static SessionReport loadExceptions(AppContext app, DeviceInfo device) {
		SessionReport report = new SessionReport(app, device);
		Cursor cursor = database(appContext).rawQuery(
				"SELECT _id, version_code, timestamp, content FROM crashes ORDER BY _id", null);
		try {
			while (cursor.moveToNext()) {
				CrashRecord record = new CrashRecord();
				record.id = cursor.getLong(0);
				record.versionCode = cursor.getString(1);
				record.timestamp = cursor.getLong(2);
				record.content = cursor.getBlob(3);
				report.addEntry(SessionReport.ENTRY_CRASH, record);
			}
		} finally {
			cursor.close();
		}
		return report.getEntries().isEmpty() ? null : report;
	}

	/**
	 * Deletes the rows whose ids (comma-separated) are given from table 0 to 3; the row of a session
	 * still open in an entry stays until that entry ends it.
	 */
	public static void delete(int table, String ids) {
		// Null or empty ids, as a session without pages gives, delete nothing.
		if (ids == null || ids.length() == 0)
			return;
		// Each id gets its own ? mark and is bound as text: "4,5" gives "_id IN (?, ?)" with args
		// "4" and "5".
		String[] args = ids.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < args.length; i++)
			marks.append(i == 0 ? "?" : ", ?");
		String sql = "DELETE FROM " + TABLES[table] + " WHERE _id IN (" + marks + ")";
		List<Object> values = new ArrayList<Object>(Arrays.asList(args));
		// With session "abc" open the statement gains "AND session_id <> ?" and "abc" joins the
		// args, so that row stays.
		if (table == 0)
			for (String open : openSessions) {
				sql += " AND session_id <> ?";
				values.add(open);
			}
		database(appContext).execSQL(sql, values.toArray());
	}
}
