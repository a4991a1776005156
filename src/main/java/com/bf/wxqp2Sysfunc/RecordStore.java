/*
 * Static helpers that check, read, write and delete named records through FileManager streams.
 * Each stream is closed in finally, and failures become false, null or a printed message.
 */
package com.bf.wxqp2Sysfunc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RecordStore {

	public static void deleteFile(String fileName){
		FileManager.DeleteRecord(fileName);
	}
	
	public static boolean isFileExists(String fileName){
		boolean bIsExist = false;
		InputStream is = null;
		
		try {
			is = FileManager.getRecordAsInputStream(fileName);
			// A record counts as present only if FileManager returns a non-null stream without
			// throwing.
			bIsExist = (is != null) ? true : false;
		} catch (Exception e) {

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} 
		}
		
		return bIsExist;
	}
	
	public static byte[] loadDataFromFile(String fileName) {
		byte[] data = null;
		InputStream is = null;

		try {
			is = FileManager.getRecordAsInputStream(fileName);
			// The buffer size comes from available(), so the result holds only as many bytes as
			// the stream reports up front. A null stream or a read error falls into the catch, and
			// the method returns null.
			int nlength = is.available();
			data = new byte[nlength];
			FileManager.readData(is, data, 0, nlength);

		} catch (Exception e) {
			System.out.println("-------load data file error-------");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		return data;
	}

	public static void saveDataToFile(byte[] data, int datalen, String fileName) {
		FileOutputStream fos = null;

		try {
			fos = FileManager.getRecordAsOutputStream(fileName);
			// Only the first datalen bytes are written, so datalen must not exceed data.length.
			fos.write(data, 0, datalen);
			fos.close();
		} catch (Exception e) {
			System.out.println("-------save data file error-------   filename = " + fileName);
			e.printStackTrace();
		}finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
