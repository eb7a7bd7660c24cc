/*
 * Runs one SOAP call end to end. main builds a body-only message with SoapUtils.generateMessage
 * and hands it to ClientBase with properties asking for a WS-Security user name and password. It
 * then prints the body of the reply. With no argument it first starts startLoopbackService on a
 * free loopback port, calls its /hello path and stops the server afterwards. The loopback handler
 * parses the request from its Content-Type and body, reads the first Username element of the
 * WS-Security namespace in the header, and answers a Greeting that echoes it.
 */
import hk.gov.dranetor.common.client.ClientBase;
import hk.gov.dranetor.common.utils.SoapUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import com.sun.net.httpserver.HttpServer;

/**
 * Builds a SOAP message, sends it through ClientBase with a WS-Security username token and prints
 * the response. Given no endpoint, it first starts a loopback service that answers with the user
 * name it found in the security header.
 */
public class SoapClientExample {

	public static void main(String[] args) throws Exception {
		// The same args test picks the endpoint on the next line, so service is never null when
		// its port is read there.
		HttpServer service = (args.length == 0) ? startLoopbackService() : null;
		String endpoint = (args.length == 0) ? "http://127.0.0.1:" + service.getAddress().getPort() + "/hello" : args[0];

		Properties prop = new Properties();
		prop.setProperty("AUTH_TYPE", "WSS_USERNAME_PASSWORD");
		prop.setProperty("WSS_USERNAME", "alice");
		prop.setProperty("WSS_PASSWORD", "secret");
		SOAPMessage request = SoapUtils.generateMessage("", "<h:Hello xmlns:h=\"urn:hello\">world</h:Hello>");

		SOAPMessage response = new ClientBase(prop).sendMessage(request, endpoint);
		System.out.println(SoapUtils.getSoapPartAsString(response, "PART_BODY_ONLY"));
		if (service != null) {
			service.stop(0);
		}
	}

	static HttpServer startLoopbackService() throws Exception {
		// Port 0 lets the OS pick a free port, which main reads back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				MimeHeaders headers = new MimeHeaders();
				headers.addHeader("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
				SOAPMessage request = SoapUtils.generateMessage(headers, exchange.getRequestBody());
				String user = request.getSOAPHeader().getElementsByTagNameNS(
						"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Username").item(0).getTextContent();
				SOAPMessage response = SoapUtils.generateMessage("", "<h:Greeting xmlns:h=\"urn:hello\">Hello, " + user + "</h:Greeting>");
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				response.writeTo(body);
				exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
				exchange.sendResponseHeaders(200, body.size());
				OutputStream out = exchange.getResponseBody();
				out.write(body.toByteArray());
				out.close();
			} catch (Exception e) {
				// Any failure closes the exchange without a reply, so the client's call fails. One
				// example is a header with no Username, where item(0) is null.
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
