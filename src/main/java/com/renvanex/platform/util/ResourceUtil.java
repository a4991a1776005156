package com.renvanex.platform.util;

import android.os.Environment;

import java.io.File;

public class ResourceUtil {

	public static boolean isSdcardReady() {
		// Only MEDIA_MOUNTED counts; storage mounted read-only reports not ready.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Whether path, relative to the SD card's root, exists. */
	public static boolean isSdcardFileExist(String path) {
		return new File(Environment.getExternalStorageDirectory(), path).exists();
	}
}
