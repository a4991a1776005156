/*
 * Stand-in for the servers the app talks to (update.example, analytics.example, platform.example):
 * one HTTP server on 127.0.0.1:80, and its HTTPS twin on 127.0.0.1:443, that hand each request to
 * the handler routed for its Host name. stubs/hosts points those names at 127.0.0.1
 * (-Djdk.net.hosts.file), so no URL in the code changes. The TLS key is the one in the JVM's trust
 * store, which the build makes (pom.xml). UpdateServer, AnalyticsServer and PlatformServer route
 * their hosts here.
 */
package com.zensatra.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
	/* Each Robolectric sandbox loads its own copy of these classes, while the port is one per JVM:
	 * the server and its routes are kept in the JVM's properties, and each start() routes the hosts
	 * to the calling sandbox's stand-ins, so a test talks to the stand-ins that it reads. */
	private static final String SERVER = "zensatra.backend.server";
	private static final String ROUTES = "zensatra.backend.routes";

	/** Starts the server once a JVM, and routes every host to this sandbox's stand-ins. */
	public static void start() throws IOException {
		Properties properties = System.getProperties();
		synchronized (properties) {
			if (properties.get(ROUTES) == null) {
				properties.put(ROUTES, new ConcurrentHashMap<String, HttpHandler>());
			}
			UpdateServer.register();
			AnalyticsServer.register();
			PlatformServer.register();
			if (properties.get(SERVER) != null) {
				return;
			}
			HttpHandler router = new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String host = exchange.getRequestHeaders().getFirst("Host");
					host = host == null ? "" : host.replaceFirst(":\\d+$", "");
					HttpHandler handler = routes().get(host);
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
			};
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			tls.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
			for (HttpServer each : new HttpServer[] { server, tls }) {
				each.createContext("/", router);
				each.setExecutor(Executors.newCachedThreadPool());
				each.start();
			}
			properties.put(SERVER, server);
		}
	}

	/** TLS with the key in the JVM's trust store, so that the app's clients trust the server. */
	private static SSLContext serverContext() throws IOException {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, password);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, HttpHandler> routes() {
		return (Map<String, HttpHandler>) System.getProperties().get(ROUTES);
	}

	public static void route(String host, HttpHandler handler) {
		routes().put(host, handler);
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
