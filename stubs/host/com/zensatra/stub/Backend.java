/*
 * Stand-in for the servers the app talks to (update.example, analytics.example, platform.example):
 * one HTTP server on 127.0.0.1:80 that hands each request to the handler routed for its Host
 * name. stubs/hosts points those names at 127.0.0.1 (-Djdk.net.hosts.file), so no URL in the code
 * changes. UpdateServer, AnalyticsServer and PlatformServer route their hosts here.
 */
package com.zensatra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {
	private static final Map<String, HttpHandler> sRoutes = new HashMap<String, HttpHandler>();
	private static HttpServer sServer;

	/** Starts the server once, with every host routed. */
	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		UpdateServer.register();
		AnalyticsServer.register();
		PlatformServer.register();
		HttpServer server = HttpServer.create();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "");
				HttpHandler handler;
				synchronized (Backend.class) {
					handler = sRoutes.get(host);
				}
				System.out.println("[backend] " + exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
				try {
					if (handler == null) {
						reply(exchange, 404, "no such host".getBytes("UTF-8"));
					} else {
						handler.handle(exchange);
					}
				} finally {
					exchange.close();
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		try {
			server.bind(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			// Another Robolectric sandbox of this JVM already serves the port.
			System.out.println("[backend] 127.0.0.1:80 already served");
			sServer = server;
			return;
		}
		server.start();
		sServer = server;
	}

	public static synchronized void route(String host, HttpHandler handler) {
		sRoutes.put(host, handler);
	}

	public static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	public static void reply(HttpExchange exchange, int status, byte[] data) throws IOException {
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
	}
}
