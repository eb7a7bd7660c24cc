/*
 * An echo server for REST tests. The http and https factories create a JDK server on a free
 * loopback port, and the constructor registers this handler for every path and starts it. handle
 * counts the request and records its path, headers and UTF-8 body in volatile fields that the test
 * thread reads. It then sends the same bytes back with the request's Content-Type and status 200.
 * url and port read back the port the OS chose.
 */
package hk.gov.dranetor.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The remote REST service of the tests: a JDK HttpServer or HttpsServer on 127.0.0.1 that keeps
 * the last request and answers with its body and Content-Type.
 */
public class RestService implements HttpHandler {

	/**
	 * The count goes up before anything can fail, so a request that errors still shows in hits.
	 */
	public final AtomicInteger hits = new AtomicInteger();
	public volatile String path;
	public volatile Headers headers;
	public volatile String body;
	private final HttpServer server;

	private RestService(HttpServer server) {
		this.server = server;
		server.createContext("/", this);
		server.start();
	}

	public static RestService http() throws Exception {
		return new RestService(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
	}

	public static RestService https(String keyStore) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(TestStores.serverContext(keyStore)));
		return new RestService(server);
	}

	public String url(String path) {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + port() + path;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public String contentType() {
		return headers.getFirst("Content-Type");
	}

	public void handle(HttpExchange exchange) {
		try {
			hits.incrementAndGet();
			path = exchange.getRequestURI().getPath();
			headers = exchange.getRequestHeaders();
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			InputStream stream = exchange.getRequestBody();
			byte[] chunk = new byte[4096];
			for (int n; (n = stream.read(chunk)) > 0;) {
				in.write(chunk, 0, n);
			}
			// The body text is decoded as UTF-8 whatever charset the request declared, but the
			// reply sends back the original bytes.
			body = in.toString("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", contentType());
			exchange.sendResponseHeaders(200, in.size());
			OutputStream out = exchange.getResponseBody();
			out.write(in.toByteArray());
			out.close();
		} catch (Exception e) {
			// A failure prints its trace and closes the exchange without a reply, so the client
			// sees a broken connection.
			e.printStackTrace();
			exchange.close();
		}
	}
}
