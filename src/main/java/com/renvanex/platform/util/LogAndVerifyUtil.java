/*
 * Writes Android log lines only when a debug marker file exists on external storage, verifies RSA
 * signatures and swaps two bits in byte arrays. isDebugMode gates both log methods and is checked
 * on every call.
 */
package com.renvanex.platform.util;

import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class LogAndVerifyUtil {
	
	public static int logDebug(String tag, String msg) {
		if(isDebugMode()) {
			Log.println(Log.DEBUG, tag, msg);
		}
		// Returns -1 whether or not it logged, unlike logInfo, which returns the Log.println
		// result.
		return -1;
	}
	
	private static boolean isDebugMode() {
		if(!ResourceUtil.isSdcardReady())
			return false;
		return ResourceUtil.isSdcardFileExist("renvanex/sdk/debug");
	}
	
	/**
	 * Returns false on a mismatch and also on any exception, such as a malformed key, bad Base64
	 * input or an unknown charset.
	 */
	public static boolean verifySignature(final String cryp, final String signCode, final String publicKey, final String charset) {
		boolean flag = false;
		try {
			KeyFactory keyfactory = KeyFactory.getInstance("RSA");
			byte[] keyBytes = Base64.decode(publicKey);
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
			PublicKey publickey = keyfactory.generatePublic(keySpec);

			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(publickey);
			signature.update(cryp.getBytes(charset));
			flag = signature.verify(Base64.decode(signCode));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	// swaps bit 1 and bit 5 of every byte
	public static byte[] swapBits(byte[] bytes){
		// Works in place and returns the same array: 0x02 becomes 0x20, and 0x22 stays 0x22.
		for (int i = 0; i < bytes.length; i++){
			byte bLeft = bytes[i];
			byte bRight = bytes[i];
			bRight &= 2;
			bRight = (byte)(bRight << 4);
			bLeft = (byte)(0xffffffdd & bLeft);
			bLeft = (byte)(bLeft | bRight);
			bRight = bytes[i];
			bRight &= 32;
			bRight = (byte)(bRight >> 4);
			bLeft = (byte)(bLeft | bRight);
			bytes[i] = bLeft;
		}
		return bytes;
	}
	
	public static  int logInfo(String tag, String msg) {
		if(isDebugMode())
			return Log.println(Log.INFO, tag, msg);
		else
			return -1;
	}

	

}
