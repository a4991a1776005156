/*
 * Checks that ByteWriter's size functions match the bytes its writers produce and that MessagePack
 * reads those bytes back unchanged. Values sit on each side of the format boundaries: positive
 * fixint, uint8, uint16, uint32 and uint64, negative fixint, int8, int16, int32 and int64. Strings
 * cover fixstr, str8, str16 and str32; array headers cover fixarray, array16 and array32. Null
 * strings and both booleans are also checked.
 */
package com.renvanex.base.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteWriterTest {
	/**
	 * Lets each value be written by a lambda that may throw IOException.
	 */
	interface Write {
		void to(ByteWriter writer) throws IOException;
	}

	/** Writes, checks the size function against the bytes written, and reads them back. */
	private static MessageUnpacker written(Write write, int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write.to(new ByteWriter(out));
		assertEquals(size, out.size());
		return MessagePack.newDefaultUnpacker(out.toByteArray());
	}

	@Test
	public void eachFormatBoundaryIsMessagePackOfItsSize() throws IOException {
		long[] longs = { 0, 127, 128, 255, 256, 65535, 65536, 0xffffffffL, 0x100000000L,
				Long.MAX_VALUE, -1, -32, -33, -128, -129, -32768, -32769, Integer.MIN_VALUE,
				Integer.MIN_VALUE - 1L, Long.MIN_VALUE };
		for (long v : longs)
			assertEquals(v, written(w -> w.writeLong(v), ByteWriter.longSize(v)).unpackLong());
		// "é".repeat(16) is 16 characters but 32 UTF-8 bytes, so stringSize must count bytes: 32
		// bytes needs str8, not fixstr.
		String[] strings = { "", "x".repeat(31), "x".repeat(32), "é".repeat(16), "x".repeat(255),
				"x".repeat(256), "x".repeat(65535), "x".repeat(65536) };
		for (String s : strings)
			assertEquals(s, written(w -> w.writeString(s), ByteWriter.stringSize(s)).unpackString());
		// A null string is written as MessagePack nil.
		assertEquals(true, written(w -> w.writeString(null), ByteWriter.stringSize(null)).tryUnpackNil());
		for (int n : new int[] { 0, 15, 16, 65535, 65536 })
			assertEquals(n, written(w -> w.writeArrayHeader(n), ByteWriter.arrayHeaderSize(n))
					.unpackArrayHeader());
		for (boolean b : new boolean[] { true, false })
			assertEquals(b, written(w -> w.writeBoolean(b), ByteWriter.booleanSize(b)).unpackBoolean());
	}
}
