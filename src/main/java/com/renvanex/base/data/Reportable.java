package com.renvanex.base.data;

import java.io.IOException;

/**
 * A value sent to the analytics server in MessagePack: size() is the exact number of bytes that
 * writeTo writes.
 */
public interface Reportable {

	void writeTo(ByteWriter writer) throws IOException;

	/**
	 * Used as the HTTP fixed content length, so it must match the written bytes exactly.
	 */
	int size();
}
