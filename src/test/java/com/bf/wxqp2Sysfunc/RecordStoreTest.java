/*
 * Tests record files and the CAgEncrypt helpers. RecordStore needs a running activity, so the
 * first test starts the backend and builds one before it saves, loads, checks and deletes a record
 * in the app's private files directory. The second test runs AES round trips with the default key
 * and a set key, and MD5 hashing with a hex form and a check.
 */
package com.bf.wxqp2Sysfunc;

import static org.junit.Assert.*;

import com.zensatra.GameActivity;
import com.zensatra.stub.Backend;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Record files and the engine's AES and MD5 helpers. */
@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
	@Test
	public void recordsSavedLoadedCheckedAndDeletedInPrivateFiles() throws Exception {
		Backend.start();
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertFalse(RecordStore.isFileExists("rec"));
		// A record that was never saved loads as null rather than an empty array.
		assertNull(RecordStore.loadDataFromFile("rec"));
		// The length argument limits the write: only the first 3 of the 4 bytes are stored, as the
		// load below shows.
		RecordStore.saveDataToFile(new byte[] { 1, 2, 3, 4 }, 3, "rec");
		assertTrue(RecordStore.isFileExists("rec"));
		assertTrue(new File(activity.getFilesDir(), "rec").isFile());
		assertArrayEquals(new byte[] { 1, 2, 3 }, RecordStore.loadDataFromFile("rec"));
		RecordStore.deleteFile("rec");
		assertFalse(RecordStore.isFileExists("rec"));
	}

	@Test
	public void aesWithDefaultAndSetKeyAndMd5() {
		byte[] plain = "hello engine".getBytes();
		int n = plain.length;
		CAgEncrypt aes = new CAgEncrypt();
		// "hello engine" is 12 bytes and the ciphertext is 12 bytes too, so no padding is added.
		byte[] byDefault = aes.encrypt(plain, 0, n);
		assertEquals(n, byDefault.length);
		assertFalse(Arrays.equals(plain, byDefault));
		byte[] out = new byte[n + 2];
		// Decrypts into out from offset 2, leaving out[0] and out[1] unused.
		assertTrue(aes.decrypt(byDefault, 0, n, out, 2));
		assertArrayEquals(plain, Arrays.copyOfRange(out, 2, n + 2));

		byte[] key = "..0123456789abcdef".getBytes();
		// Takes the 16 bytes from offset 2, so the two leading dots are not part of the key.
		aes.setAesKey(key, 2, 16);
		assertTrue(aes.encrypt(plain, 0, n, out, 0));
		byte[] bySetKey = Arrays.copyOf(out, n);
		assertFalse(Arrays.equals(byDefault, bySetKey));
		assertArrayEquals(plain, aes.decrypt(bySetKey, 0, n));
		aes.reset();
		// After reset the default key is back, so encrypting the same plaintext gives the same
		// bytes as before.
		assertArrayEquals(byDefault, aes.encrypt(plain, 0, n));

		byte[] md5 = new byte[CAgEncrypt.MD5_SIZE];
		// Hashes 3 bytes from offset 1, that is "abc"; md5check then takes the digest and the full
		// data with its length.
		CAgEncrypt.md5Data("xabc".getBytes(), 1, 3, md5);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CAgEncrypt.getMD5Text(md5));
		assertTrue(CAgEncrypt.md5check(md5, "abc".getBytes(), 3));
		assertFalse(CAgEncrypt.md5check(md5, "abd".getBytes(), 3));
	}
}
