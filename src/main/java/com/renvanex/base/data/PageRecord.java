package com.renvanex.base.data;

import java.io.IOException;

/**
 * One page view: the activity's name, the page it was entered from (refer), its start, the
 * elapsed real time at its start and how long it was shown (ms). id is its row in the pages
 * table.
 */
public class PageRecord implements Reportable {

	/**
	 * id is not written; it only names the row for updatePage and delete.
	 */
	public long id;
	public String name;
	public String sessionId;
	public long startTime;
	public int duration;
	public String refer;
	public long elapsedTime;

	/**
	 * The order of writes is the wire layout; size() must count the same fields.
	 */
	public void writeTo(ByteWriter writer) throws IOException {
		writer.writeArrayHeader(5);
		writer.writeString(name);
		writer.writeLong(startTime);
		// duration is an int widened to long; up to 127 ms it takes a single byte.
		writer.writeLong(duration);
		writer.writeString(refer);
		writer.writeLong(elapsedTime);
	}

	public int size() {
		int size = ByteWriter.arrayHeaderSize(5);
		size += ByteWriter.stringSize(name);
		size += ByteWriter.longSize(startTime);
		size += ByteWriter.longSize(duration);
		size += ByteWriter.stringSize(refer);
		size += ByteWriter.longSize(elapsedTime);
		return size;
	}
}
