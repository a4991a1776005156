/*
 * Backend stand-in for the analytics server (analytics.example), routed by Backend. Every request
 * is a POST with a MessagePack body, which it decodes (msgpack-core) into plain Java values
 * (List, String, Long, Boolean, null) and keeps, so a test reads what arrived:
 *   /address   the server-address request; answers {"url":REPORT_URL,"deviceInfo":true}
 *   /device    device info; answers 200
 *   any other  a report (sent to REPORT_URL once the address is known); answers 200
 */
package com.zensatra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsServer {
	public static final String REPORT_PATH = "/collect";
	public static final String REPORT_URL = "http://analytics.example" + REPORT_PATH;
	/** What arrived, as {path, value} pairs. */
	private static final List<Object[]> store = new ArrayList<Object[]>();

	static void register() {
		Backend.route("analytics.example", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Object value;
				try {
					value = decode(MessagePack.newDefaultUnpacker(Backend.body(exchange)));
				} catch (IOException e) {
					Backend.reply(exchange, 400, e.toString().getBytes("UTF-8"));
					return;
				}
				synchronized (store) {
					store.add(new Object[] { path, value });
				}
				String answer = path.equals("/address")
						? "{\"url\":\"" + REPORT_URL + "\",\"deviceInfo\":true}" : "";
				Backend.reply(exchange, 200, answer.getBytes("UTF-8"));
			}
		});
	}

	/** The decoded bodies that arrived at path, oldest first. */
	public static List<Object> received(String path) {
		List<Object> values = new ArrayList<Object>();
		synchronized (store) {
			for (Object[] pair : store) {
				if (pair[0].equals(path)) {
					values.add(pair[1]);
				}
			}
		}
		return values;
	}

	public static void clear() {
		synchronized (store) {
			store.clear();
		}
	}

	private static Object decode(MessageUnpacker unpacker) throws IOException {
		switch (unpacker.getNextFormat().getValueType()) {
		case NIL:
			unpacker.unpackNil();
			return null;
		case BOOLEAN:
			return unpacker.unpackBoolean();
		case INTEGER:
			return unpacker.unpackLong();
		case STRING:
			return unpacker.unpackString();
		case ARRAY:
			int count = unpacker.unpackArrayHeader();
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < count; i++) {
				list.add(decode(unpacker));
			}
			return list;
		default:
			throw new IOException("unexpected " + unpacker.getNextFormat());
		}
	}
}
