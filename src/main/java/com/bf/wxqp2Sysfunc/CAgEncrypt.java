/*
 * Wraps a pair of AES ciphers in CFB mode without padding, plus static MD5 helpers for hashing
 * buffers and turning digests into hex. The constructor calls reset, which clears the key, IV and
 * ciphers, then installs the default key. setAesKey later swaps in both ciphers keyed by caller
 * bytes, always with the fixed IV. Each doFinal returns a cipher to its just-initialised state, so
 * every encrypt or decrypt call starts afresh from that IV. Any failure is printed and shows up as
 * false or null.
 */
package com.bf.wxqp2Sysfunc;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CAgEncrypt 
{
	// placeholder for the 32-byte default AES key
	public static final byte[] 	_gszDefalutAesKey = new byte[32];
	/**
	 * The IV shared by every cipher this class builds, so the same key and input always give the
	 * same output.
	 */
	public static final byte[] 	_gAesIV = new byte[] {  0x15, (byte) 0xFF, 0x01, 0x00,    	0x34, (byte) 0xAB, 0x4C, (byte) 0xD3,
															0x55, (byte) 0xFE, (byte) 0xA1, 0x22,  0x08, 0x4F, 0x13, 0x07 };
	private static final char[] 	md5Array = new char[] { 
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static final int MD5_SIZE = 16;
	
	private SecretKeySpec secretKeySpec;
	private IvParameterSpec ivParameterSpec;
	Cipher cipherencrypt;
	Cipher cipherdecrypt;
	
	public CAgEncrypt()
	{
		reset();
	}
	
	/**
	 * Builds lowercase hex with two characters per byte for an array of any length, so 16 bytes
	 * give 32 characters. For example, 0xAB gives v = 171, high nibble 10 is 'a' and low nibble 11
	 * is 'b'. A null input returns null.
	 */
	static public String getMD5Text(byte[] md5) {
		if (md5 != null) {
			StringBuffer strBuffer = new StringBuffer();
			for (int i = 0; i < md5.length; i++) {
				// Masking with 0xff stops a negative byte from sign-extending before the shifts.
				int v = md5[i] & 0xff;
				strBuffer.append(md5Array[(v >> 4) & 0xf]);
				strBuffer.append(md5Array[v & 0xf]);
			}
			return strBuffer.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * result must have room for at least 16 bytes from index 0. If MD5 is unavailable, the error
	 * is printed and result is left unchanged.
	 */
	static public void md5Data(byte[] buffer, int offset, int length, byte[] result)
	{	
		MessageDigest md = null;  
        try {  
            md = MessageDigest.getInstance("MD5");  
            md.reset();
            md.update(buffer, offset, length);
			byte[] tmp = md.digest();
			System.arraycopy(tmp, 0, result, 0, tmp.length);
        } catch (NoSuchAlgorithmException e) {  
            e.printStackTrace();  
        }
	}
	
	static public boolean md5check(byte[] md5, byte[] buffer, int length)
	{
		return md5check(md5, buffer, 0, length);
	}
	
	/**
	 * This is false for a null fileMD5 or any length other than MD5_SIZE, because Arrays.equals
	 * compares length as well as bytes.
	 */
	static public boolean md5check(byte[] fileMD5, byte[] buffer, int offset, int length)
	{
        byte[] tmp = new byte[MD5_SIZE];  
        md5Data(buffer, offset, length, tmp);
        return Arrays.equals(fileMD5, tmp);
	}
	
	/**
	 * Only data being null or empty is checked. A bad offset, length or output space throws inside
	 * doFinal, which is caught and gives false. With no padding, the output is as long as the
	 * input, so result needs length bytes from outofs.
	 */
	public boolean decrypt(byte[] data, int offset, int length, byte[] result, int outofs) {
		boolean bOK = false;
		try {
			if (data != null && data.length > 0) {
				cipherdecrypt.doFinal(data, offset, length, result, outofs);
				bOK = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bOK;
	}

	/**
	 * Returns null on null or empty data, or when doFinal throws.
	 */
	public byte[] decrypt(byte[] data, int offset, int length) {
		byte[] decryptedData = null;
		try {
			if (data != null && data.length > 0) {
				decryptedData = cipherdecrypt.doFinal(data, offset, length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decryptedData;
	}
	
	public boolean encrypt(byte[] data, int offset, int length, byte[] result, int outofs)
	{
		boolean	bOk = false;
		try {
			if (data != null && data.length > 0)
			{
				cipherencrypt.doFinal(data, offset, length, result, outofs);
				bOk = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return bOk;
	}
	
	public byte[] encrypt(byte[] data, int offset, int length){
		byte[] encryptedData = null;
		try {
			if (data != null && data.length > 0){
				encryptedData = cipherencrypt.doFinal(data, offset, length);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return encryptedData;
	}
	
	/**
	 * Clearing the fields first means a failed default setup leaves both ciphers null rather than
	 * the ciphers from an earlier key.
	 */
	public void reset(){
		this.secretKeySpec = null;
		this.ivParameterSpec = null;
		this.cipherencrypt = null;
		this.cipherdecrypt = null;

        setDefaultAesKey();
	}
	
	/**
	 * The length must be a valid AES key size (16, 24 or 32 bytes), otherwise init throws and the
	 * error is only printed.
	 */
	public void setAesKey(byte[] key, int offset, int length) {
		this.secretKeySpec  = new SecretKeySpec(key, offset, length, "AES");
		this.ivParameterSpec = new IvParameterSpec(_gAesIV);
		
		try {
			cipherencrypt = Cipher.getInstance("AES/CFB/NoPadding");
			cipherdecrypt = Cipher.getInstance("AES/CFB/NoPadding");

			cipherencrypt.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
			cipherdecrypt.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setDefaultAesKey()
	{
		this.secretKeySpec  = new SecretKeySpec(_gszDefalutAesKey, "AES");
		this.ivParameterSpec = new IvParameterSpec(_gAesIV);
		
		try {
			cipherencrypt = Cipher.getInstance("AES/CFB/NoPadding");
			cipherdecrypt = Cipher.getInstance("AES/CFB/NoPadding");

			cipherencrypt.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
			cipherdecrypt.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
