/*
 * Encodes array headers, strings, integers and booleans in MessagePack onto the stream it is
 * given, picking the smallest header that fits each value. Each write method has a static size
 * function that walks the same branches, so a caller can learn the exact byte count of a whole
 * message before writing any of it, as a fixed-length HTTP body needs. A change to one branch must
 * be made to its twin.
 */
package com.renvanex.base.data;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Writes values in MessagePack format. Each static size function gives the exact number of bytes
 * that the matching write method writes for the same value. A null string is written as nil.
 */
public class ByteWriter {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final OutputStream out;

	public ByteWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * Counts under 16 fit in the marker byte itself, so 5 items give 0x95; 20 items give 0xdc and
	 * then the 2-byte big-endian count 0x00 0x14.
	 */
	public void writeArrayHeader(int count) throws IOException {
		if (count < 16) {
			out.write(0x90 | count);
		} else if (count < 0x10000) {
			out.write(0xdc);
			writeBytes(count, 2);
		} else {
			out.write(0xdd);
			writeBytes(count, 4);
		}
	}

	public static int arrayHeaderSize(int count) {
		if (count < 16)
			return 1;
		if (count < 0x10000)
			return 3;
		return 5;
	}

	public void writeString(String value) throws IOException {
		if (value == null) {
			out.write(0xc0);
			return;
		}
		// The header holds the UTF-8 byte length, not the character count: "héllo" has 5
		// characters but 6 bytes, so it is written as 0xa6 and then those 6 bytes.
		byte[] data = value.getBytes(UTF_8);
		int length = data.length;
		if (length < 32) {
			out.write(0xa0 | length);
		} else if (length < 0x100) {
			out.write(0xd9);
			writeBytes(length, 1);
		} else if (length < 0x10000) {
			out.write(0xda);
			writeBytes(length, 2);
		} else {
			out.write(0xdb);
			writeBytes(length, 4);
		}
		out.write(data);
	}

	public static int stringSize(String value) {
		if (value == null)
			return 1;
		int length = value.getBytes(UTF_8).length;
		if (length < 32)
			return 1 + length;
		if (length < 0x100)
			return 2 + length;
		if (length < 0x10000)
			return 3 + length;
		return 5 + length;
	}

	public void writeLong(long value) throws IOException {
		// Masking keeps only the low byte, so -1 is written as 0xff and -32 as 0xe0. Past this
		// range, non-negative values take the unsigned markers (200 gives 0xcc 0xc8) and negative
		// ones the signed markers (-100 gives 0xd0 0x9c).
		if (value >= -32 && value < 128) {
			// positive or negative fixint
			out.write((int) value & 0xff);
		} else if (value >= 0) {
			if (value < 0x100) {
				out.write(0xcc);
				writeBytes(value, 1);
			} else if (value < 0x10000) {
				out.write(0xcd);
				writeBytes(value, 2);
			} else if (value < 0x100000000L) {
				out.write(0xce);
				writeBytes(value, 4);
			} else {
				out.write(0xcf);
				writeBytes(value, 8);
			}
		} else if (value >= Byte.MIN_VALUE) {
			out.write(0xd0);
			writeBytes(value, 1);
		} else if (value >= Short.MIN_VALUE) {
			out.write(0xd1);
			writeBytes(value, 2);
		} else if (value >= Integer.MIN_VALUE) {
			out.write(0xd2);
			writeBytes(value, 4);
		} else {
			out.write(0xd3);
			writeBytes(value, 8);
		}
	}

	public static int longSize(long value) {
		if (value >= -32 && value < 128)
			return 1;
		if (value >= 0) {
			if (value < 0x100)
				return 2;
			if (value < 0x10000)
				return 3;
			if (value < 0x100000000L)
				return 5;
			return 9;
		}
		if (value >= Byte.MIN_VALUE)
			return 2;
		if (value >= Short.MIN_VALUE)
			return 3;
		if (value >= Integer.MIN_VALUE)
			return 5;
		return 9;
	}

	public void writeBoolean(boolean value) throws IOException {
		out.write(value ? 0xc3 : 0xc2);
	}

	public static int booleanSize(boolean value) {
		return 1;
	}

	/** Big-endian, the lowest count bytes of value. */
	private void writeBytes(long value, int count) throws IOException {
		// Writes from the highest of the count bytes down: value 300 with count 2 shifts by 8,
		// then by 0, giving 0x01 0x2c. Bytes above count are dropped, so callers pass a count that
		// holds the value.
		for (int shift = (count - 1) * 8; shift >= 0; shift -= 8)
			out.write((int) (value >>> shift) & 0xff);
	}
}
