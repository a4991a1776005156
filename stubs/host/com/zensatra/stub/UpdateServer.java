/*
 * Backend stand-in for the update server (update.example), routed by Backend. It holds the newest
 * version and its bsdiff patch, as a test or a run publishes them:
 *   GET /needApkDiffUpdate?areaid=..&gameid=..&channel=..&version=V&env=..
 *       {"needUpdate":0} when V is not older than the newest held, else
 *       {"needUpdate":1,"updateType":0|1 (general|compulsory),"version":..,"downloadURL":..}
 *   HEAD|GET /patch/<version>.patch   the patch, with Range (bytes=N-) answered by 206.
 */
package com.zensatra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;

public class UpdateServer {
	private static String sVersion;
	private static byte[] sPatch;
	private static boolean sCompulsory;
	/** The query of the latest check and the Range header of the latest patch GET (null if none). */
	public static volatile String lastQuery;
	public static volatile String lastRange;

	/** Holds version as the newest, with the patch that makes it; version null holds none. */
	public static synchronized void publish(String version, byte[] patch, boolean compulsory) {
		sVersion = version;
		sPatch = patch;
		sCompulsory = compulsory;
		lastQuery = null;
		lastRange = null;
	}

	static void register() {
		Backend.route("update.example", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/needApkDiffUpdate")) {
					check(exchange);
				} else if (path.startsWith("/patch/")) {
					patch(exchange, path.substring("/patch/".length()));
				} else {
					Backend.reply(exchange, 404, new byte[0]);
				}
			}
		});
	}

	private static synchronized void check(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		lastQuery = query;
		String version = "";
		for (String pair : query.split("&")) {
			if (pair.startsWith("version=")) {
				version = pair.substring("version=".length());
			}
		}
		String answer;
		if (sVersion == null || compare(version, sVersion) >= 0) {
			answer = "{\"needUpdate\":0}";
		} else {
			answer = "{\"needUpdate\":1,\"updateType\":" + (sCompulsory ? 1 : 0) + ",\"version\":\"" + sVersion
					+ "\",\"downloadURL\":\"https://update.example/patch/" + sVersion + ".patch\"}";
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		Backend.reply(exchange, 200, answer.getBytes("UTF-8"));
	}

	private static synchronized void patch(HttpExchange exchange, String name) throws IOException {
		if (sVersion == null || !name.equals(sVersion + ".patch")) {
			Backend.reply(exchange, 404, new byte[0]);
			return;
		}
		if (exchange.getRequestMethod().equals("HEAD")) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(sPatch.length));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		lastRange = range;
		if (range == null) {
			Backend.reply(exchange, 200, sPatch);
			return;
		}
		int start = Integer.parseInt(range.replaceFirst("^bytes=(\\d+)-$", "$1"));
		if (start >= sPatch.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + sPatch.length);
			Backend.reply(exchange, 416, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range",
				"bytes " + start + "-" + (sPatch.length - 1) + "/" + sPatch.length);
		Backend.reply(exchange, 206, Arrays.copyOfRange(sPatch, start, sPatch.length));
	}

	/** Compares dotted numeric versions ("1.0" < "1.1" < "1.10"). */
	private static int compare(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int na = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int nb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}
}
