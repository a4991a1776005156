package com.bf.wxqp2Sysfunc;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's private record files, as RecordStore reads and writes them.
 */
public class FileManager {
	private static Context mContext;

	/**
	 * Must run before any other method, because every record call goes through this context.
	 */
	public static void init(Context context) {
		mContext = context;
	}

	public static void DeleteRecord(String fileName) {
		mContext.deleteFile(fileName);
	}

	/** Throws FileNotFoundException when there is no such record. */
	public static FileInputStream getRecordAsInputStream(String fileName) throws FileNotFoundException {
		return mContext.openFileInput(fileName);
	}

	public static FileOutputStream getRecordAsOutputStream(String fileName) throws FileNotFoundException {
		// MODE_PRIVATE replaces an existing record of that name rather than appending to it.
		return mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
	}

	/** Reads until len bytes are in data from offset, or the stream ends. */
	public static int readData(InputStream is, byte[] data, int offset, int len) throws IOException {
		int read = 0;
		while (read < len) {
			// read may return fewer bytes than asked, so the loop asks again for the rest; a total
			// below len means the stream ended first.
			int n = is.read(data, offset + read, len - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		return read;
	}
}
