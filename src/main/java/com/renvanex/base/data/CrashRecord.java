package com.renvanex.base.data;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * One saved crash: the app's version code, when it happened and its text (UTF-8) with the device
 * fields and stack traces. id is its row in SessionStore's crashes table.
 */
public class CrashRecord implements Reportable {

	/**
	 * id is not written; it only names the row to delete once the crash is reported.
	 */
	public long id;
	public String versionCode;
	public long timestamp;
	public byte[] content;

	public void writeTo(ByteWriter writer) throws IOException {
		writer.writeArrayHeader(3);
		writer.writeString(versionCode);
		writer.writeLong(timestamp);
		// content goes out as a string decoded from UTF-8; null content is written as nil.
		writer.writeString(text());
	}

	public int size() {
		int size = ByteWriter.arrayHeaderSize(3);
		size += ByteWriter.stringSize(versionCode);
		size += ByteWriter.longSize(timestamp);
		size += ByteWriter.stringSize(text());
		return size;
	}

	private String text() {
		// writeTo and size() each decode content anew and so measure the same string.
		return content == null ? null : new String(content, Charset.forName("UTF-8"));
	}
}
