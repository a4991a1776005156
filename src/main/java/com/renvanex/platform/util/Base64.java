package com.renvanex.platform.util;

public class Base64 {

	/** Decodes standard Base64; line breaks and other characters outside the alphabet are skipped. */
	public static byte[] decode(String str) {
		// Bad padding throws IllegalArgumentException instead of returning null.
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
