package com.renvanex.base.data;

import android.content.Context;

import com.renvanex.base.analytics.AppContext;
import com.renvanex.base.util.StorageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What a report task sends: the app, the device, whether this is the first session report of a
 * new day, and typed entries (1 device detail, 2 session, 3 crash).
 */
public class SessionReport implements Reportable {

	public static final int ENTRY_DEVICE_DETAIL = 1;
	public static final int ENTRY_SESSION = 2;
	public static final int ENTRY_CRASH = 3;

	private static final String NEW_DAY = "newDay";

	public static class Entry {
		public final int type;
		public final Reportable value;

		Entry(int type, Reportable value) {
			this.type = type;
			this.value = value;
		}
	}

	private final AppContext app;
	private final DeviceInfo device;
	private final List<Entry> entries = new ArrayList<Entry>();
	/**
	 * Set only by SessionStore.loadSessions; crash reports always send false.
	 */
	boolean newDay;

	public SessionReport(AppContext app, DeviceInfo device) {
		this.app = app;
		this.device = device;
	}

	/** Marks a new day; the next session report carries the mark. */
	public static void markNewDay(Context context) {
		StorageUtil.putValue(context, NEW_DAY, "true");
	}

	/** Whether a new day is marked; the mark is taken away. */
	static boolean takeNewDay(Context context) {
		// Any stored value counts as a mark; it is cleared as it is read, so only one report
		// carries it, even if that report is never sent.
		boolean marked = StorageUtil.getValue(context, NEW_DAY) != null;
		if (marked)
			StorageUtil.putValue(context, NEW_DAY, null);
		return marked;
	}

	public void addEntry(int type, Reportable value) {
		entries.add(new Entry(type, value));
	}

	public List<Entry> getEntries() {
		// The list itself, not a copy, so adding to it changes the report.
		return entries;
	}

	public void writeTo(ByteWriter writer) throws IOException {
		// Layout: [app, device, newDay, [[type, value], ...]].
		writer.writeArrayHeader(4);
		app.writeTo(writer);
		device.writeTo(writer);
		writer.writeBoolean(newDay);
		writer.writeArrayHeader(entries.size());
		for (Entry entry : entries) {
			// Each entry is a two-element pair of its type number and its value.
			writer.writeArrayHeader(2);
			writer.writeLong(entry.type);
			entry.value.writeTo(writer);
		}
	}

	public int size() {
		int size = ByteWriter.arrayHeaderSize(4);
		size += app.size();
		size += device.size();
		size += ByteWriter.booleanSize(newDay);
		size += ByteWriter.arrayHeaderSize(entries.size());
		for (Entry entry : entries) {
			size += ByteWriter.arrayHeaderSize(2);
			// Types 1 to 3 are fixints, one byte each.
			size += ByteWriter.longSize(entry.type);
			size += entry.value.size();
		}
		return size;
	}

	@Override
	public String toString() {
		return "SessionReport [entries=" + entries.size() + ", newDay=" + newDay + ", " + app
				+ "]";
	}
}
