/*
 * A SOAP endpoint for tests. http or https starts a JDK server on a free loopback port with this
 * handler on every path. Each request becomes a SOAPMessage built from all its HTTP headers and
 * its body; the message is kept in lastRequest and passed, with the exchange, to the test's
 * Answer. The answer's MIME headers and serialized bytes form the reply, with status 500 when its
 * body holds a fault and 200 otherwise. reply builds simple answers from an element name and text.
 */
package hk.gov.dranetor.common;

import hk.gov.dranetor.common.utils.SoapUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLParameters;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * The remote SOAP service of the tests: a JDK HttpServer or HttpsServer on 127.0.0.1 that parses
 * each request and answers what its Answer returns, with HTTP 500 for a fault.
 */
public class SoapService implements HttpHandler {

	public interface Answer {
		/**
		 * The exchange lets an answer look at the transport; for example, it can cast the exchange
		 * to HttpsExchange to read the client certificate.
		 */
		SOAPMessage answer(SOAPMessage request, HttpExchange exchange) throws Exception;
	}

	public final AtomicInteger hits = new AtomicInteger();
	public volatile SOAPMessage lastRequest;
	private final HttpServer server;
	private final Answer answer;

	private SoapService(HttpServer server, Answer answer) {
		this.server = server;
		this.answer = answer;
		server.createContext("/", this);
		server.start();
	}

	public static SoapService http(Answer answer) throws Exception {
		return new SoapService(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), answer);
	}

	public static SoapService https(Answer answer, final boolean needClientAuth, String keyStore) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// configure overrides the default parameters of each connection. With needClientAuth true,
		// a client that presents no certificate fails the handshake.
		server.setHttpsConfigurator(new HttpsConfigurator(TestStores.serverContext(keyStore)) {
			public void configure(HttpsParameters params) {
				SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
				ssl.setNeedClientAuth(needClientAuth);
				params.setSSLParameters(ssl);
			}
		});
		return new SoapService(server, answer);
	}

	public String endpoint(String path) {
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) {
		try {
			hits.incrementAndGet();
			MimeHeaders headers = new MimeHeaders();
			for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
				for (String value : header.getValue()) {
					headers.addHeader(header.getKey(), value);
				}
			}
			// lastRequest is set before the Answer runs, so a test can read it even when the
			// Answer throws.
			lastRequest = SoapUtils.generateMessage(headers, exchange.getRequestBody());
			SOAPMessage response = answer.answer(lastRequest, exchange);
			// saveChanges brings the answer's MIME headers, Content-Type included, in line with
			// its content before they are copied into the reply.
			response.saveChanges();
			for (Iterator it = response.getMimeHeaders().getAllHeaders(); it.hasNext();) {
				MimeHeader header = (MimeHeader) it.next();
				exchange.getResponseHeaders().add(header.getName(), header.getValue());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			response.writeTo(body);
			boolean fault = response.getSOAPPart().getEnvelope().getBody().hasFault();
			// The status follows the fault check, so DefaultSOAPConnection reads the error stream
			// and still parses the fault.
			exchange.sendResponseHeaders(fault ? 500 : 200, body.size());
			OutputStream out = exchange.getResponseBody();
			out.write(body.toByteArray());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			exchange.close();
		}
	}

	/** A message whose body holds one element of the given name and text. */
	public static SOAPMessage reply(String name, String text) throws Exception {
		// name and text go into the XML exactly as given, so any markup in text becomes part of
		// the body element.
		return SoapUtils.generateMessage("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body><r:" + name + " xmlns:r=\"urn:test\">" + text + "</r:" + name + "></soapenv:Body></soapenv:Envelope>");
	}
}
