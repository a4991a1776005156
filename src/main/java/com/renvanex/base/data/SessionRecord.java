package com.renvanex.base.data;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One session: its start, network flag (1 connected, -1 not), status, interval since the previous
 * session's start (ms) and duration (s). A session loaded by SessionStore carries its pages and
 * events and their row ids (comma-separated) so they can be deleted once reported.
 */
public class SessionRecord implements Reportable {

	public long id;
	public String sessionId;
	public long startTime;
	public int networkFlag;
	public int status;
	public long interval;
	public long duration;
	/**
	 * Empty means no rows, and SessionStore.delete then does nothing.
	 */
	public String pageIds = "";
	public String eventIds = "";
	/**
	 * Filled only by SessionStore.loadSessions; a new session writes two empty arrays.
	 */
	List<PageRecord> pages = new ArrayList<PageRecord>();
	List<CustomEvent> events = new ArrayList<CustomEvent>();

	/**
	 * id, pageIds and eventIds are not written; they only serve deletion after the report.
	 */
	public void writeTo(ByteWriter writer) throws IOException {
		writer.writeArrayHeader(8);
		writer.writeString(sessionId);
		writer.writeLong(startTime);
		// networkFlag 1 or -1 is a fixint, one byte.
		writer.writeLong(networkFlag);
		writer.writeLong(status);
		writer.writeLong(interval);
		writer.writeLong(duration);
		writer.writeArrayHeader(pages.size());
		for (PageRecord page : pages)
			page.writeTo(writer);
		writer.writeArrayHeader(events.size());
		for (CustomEvent event : events)
			event.writeTo(writer);
	}

	public int size() {
		int size = ByteWriter.arrayHeaderSize(8);
		size += ByteWriter.stringSize(sessionId);
		size += ByteWriter.longSize(startTime);
		size += ByteWriter.longSize(networkFlag);
		size += ByteWriter.longSize(status);
		size += ByteWriter.longSize(interval);
		size += ByteWriter.longSize(duration);
		size += ByteWriter.arrayHeaderSize(pages.size());
		for (PageRecord page : pages)
			size += page.size();
		size += ByteWriter.arrayHeaderSize(events.size());
		for (CustomEvent event : events)
			size += event.size();
		return size;
	}
}
