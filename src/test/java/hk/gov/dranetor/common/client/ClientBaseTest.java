/*
 * JUnit tests that drive ClientBase and SoapUtils against a SoapService on loopback, configured
 * through Properties. They cover WS-Security username and X.509 tokens; HTTPS trust, client
 * certificates and hostname checks; read timeouts; failover through a proximity file; and fault
 * retries. Each test keeps its service in the field that stop shuts down after the test, and file
 * logs go to the TemporaryFolder. Helpers build a request with a header and SOAPAction, read body
 * text or the Username, and find a closed port.
 */
package hk.gov.dranetor.common.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.SoapService;
import hk.gov.dranetor.common.TestStores;
import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.utils.SoapUtils;
import hk.gov.dranetor.common.utils.WssUtils;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsExchange;

public class ClientBaseTest {

	static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SoapService service;

	@After
	public void stop() {
		if (service != null) {
			service.stop();
		}
	}

	static SOAPMessage request() throws Exception {
		SOAPMessage msg = SoapService.reply("Hello", "world");
		// A message built by reply has no header element, so one is added here; addHeader throws
		// if a header already exists.
		msg.getSOAPPart().getEnvelope().addHeader();
		msg.getMimeHeaders().addHeader(SoapUtils.SOAP_ACTION, "urn:hello");
		return msg;
	}

	static String bodyText(SOAPMessage msg) throws Exception {
		return SoapUtils.getFirstBodyElement(msg).getTextContent();
	}

	static String userName(SOAPMessage msg) throws Exception {
		return msg.getSOAPPart().getEnvelope().getHeader().getElementsByTagNameNS(WSSE, "Username").item(0).getTextContent();
	}

	/** A loopback port that nothing listens on. */
	public static int closedPort() throws IOException {
		// Binding port 0 gets a free port from the OS. Closing the socket right away leaves
		// nothing listening, so connections to that port are refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void sendsWithUsernameTokenAndLogsRequestAndResponse() throws Exception {
		service = SoapService.http((request, exchange) -> SoapService.reply("Greeting", "hello " + userName(request)));
		Properties prop = new Properties();
		prop.setProperty("AUTH_TYPE", "WSS_USERNAME_PASSWORD");
		prop.setProperty("WSS_USERNAME", "alice");
		prop.setProperty("WSS_PASSWORD", "secret");
		prop.setProperty("FILE_LOGGING", "Y");
		prop.setProperty("FILE_LOGGING_PATH", tmp.getRoot().getPath());

		SOAPMessage response = new ClientBase(prop).sendMessage(request(), service.endpoint("/soap/Echo"));
		assertEquals("hello alice", bodyText(response));

		// The test expects one subdirectory holding exactly two files: a request log and a
		// response log, named after Echo, the endpoint's last path segment.
		File[] days = tmp.getRoot().listFiles();
		assertEquals(1, days.length);
		String[] logs = days[0].list();
		assertEquals(2, logs.length);
		for (String name : logs) {
			assertTrue(name, name.startsWith("Echo.") && (name.endsWith(".request.xml") || name.endsWith(".response.xml")));
			String text = new String(Files.readAllBytes(new File(days[0], name).toPath()), "UTF-8");
			assertTrue(text, text.contains(name.endsWith(".request.xml") ? "alice" : "hello alice"));
		}
	}

	@Test
	public void signedRequestVerifiesAtTheService() throws Exception {
		service = SoapService.http((request, exchange) -> {
			Map<String, String> trust = new HashMap<String, String>();
			trust.put("TRUST_STORE_FILE_NAME", TestStores.path("trust.jks"));
			trust.put("TRUST_STORE_PASSWORD", TestStores.PASSWORD);
			trust.put("TRUST_STORE_TYPE", "jks");
			// The service checks the signature against trust.jks. Any exception from verify closes
			// the exchange, so the client's call fails.
			WssUtils.verify(request, trust);
			return SoapService.reply("Verified", bodyText(request));
		});
		Properties prop = new Properties();
		prop.setProperty("AUTH_TYPE", "WSS_X509_CERTIFICATE");
		prop.setProperty("WSS_KEY_STORE_FILE_NAME", TestStores.path("client.p12"));
		prop.setProperty("WSS_KEY_STORE_PASSWORD", TestStores.PASSWORD);
		prop.setProperty("WSS_KEY_STORE_TYPE", "pkcs12");
		prop.setProperty("WSS_PRIVATE_KEY_ALIAS", "alice");

		SOAPMessage response = new ClientBase(prop).sendMessage(request(), service.endpoint("/soap/Echo"));
		assertEquals("world", bodyText(response));
		assertEquals(1, service.lastRequest.getSOAPPart().getEnvelope().getHeader().getElementsByTagNameNS(WSSE, "Security").getLength());
	}

	@Test
	public void sendsOverHttpsWithTheClientCertificateOfKeyAlias() throws Exception {
		service = SoapService.https((request, exchange) -> SoapService.reply("Peer",
				((X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName()), true, "server.p12");
		Properties prop = TestStores.trustProperties();
		prop.setProperty("AUTH_TYPE", "SSL_CLIENT_X509_CERTIFICATE");
		prop.setProperty("KEY_STORE_FILE_NAME", TestStores.path("client.p12"));
		prop.setProperty("KEY_STORE_PASSWORD", TestStores.PASSWORD);
		prop.setProperty("KEY_ALIAS", "bob");

		// Changing KEY_ALIAS on the same store must change the certificate presented. The third
		// call repeats the alice alias with file logging on, over HTTPS.
		assertEquals("CN=bob", bodyText(new ClientBase(prop).sendMessage(request(), service.endpoint("/soap/Echo"))));
		prop.setProperty("KEY_ALIAS", "alice");
		assertEquals("CN=alice", bodyText(new ClientBase(prop).sendMessage(request(), service.endpoint("/soap/Echo"))));
		prop.setProperty("FILE_LOGGING", "Y");
		prop.setProperty("FILE_LOGGING_PATH", tmp.getRoot().getPath());
		assertEquals("CN=alice", bodyText(new ClientBase(prop).sendMessage(request(), service.endpoint("/soap/Echo"))));
	}

	@Test
	public void httpsNeedsTheServerInTheTrustStore() throws Exception {
		service = SoapService.https((request, exchange) -> SoapService.reply("Secure", "yes"), false, "server.p12");
		Properties prop = TestStores.trustProperties();
		prop.setProperty("AUTH_TYPE", "NONE");
		assertEquals("yes", bodyText(new ClientBase(prop).sendMessage(request(), service.endpoint("/soap/Echo"))));

		// Without trust.jks the self-signed server certificate is expected to be rejected, and the
		// failure comes out as a SOAPException.
		Properties untrusted = new Properties();
		untrusted.setProperty("AUTH_TYPE", "NONE");
		try {
			new ClientBase(untrusted).sendMessage(request(), service.endpoint("/soap/Echo"));
			fail();
		} catch (SOAPException expected) {
		}
	}

	@Test
	public void hostnameVerificationOffAcceptsACertificateForAnotherHost() throws Exception {
		// Served with client.p12, so the first call must fail hostname checks even though
		// trust.jks trusts the certificate.
		service = SoapService.https((request, exchange) -> SoapService.reply("Secure", "yes"), false, "client.p12");
		Properties prop = TestStores.trustProperties();
		prop.setProperty("AUTH_TYPE", "NONE");
		try {
			new ClientBase(prop).sendMessage(request(), service.endpoint("/soap/Echo"));
			fail();
		} catch (SOAPException expected) {
		}
		// Setting this to N makes DefaultSOAPConnection use TRUST_ALL_VERIFIER, so the same
		// certificate now passes.
		prop.setProperty("SSL_HANDSHAKE_HOSTNAME_VERIFICATION", "N");
		assertEquals("yes", bodyText(new ClientBase(prop).sendMessage(request(), service.endpoint("/soap/Echo"))));
	}

	@Test(timeout = 20000)
	public void timeoutEndsACallThatIsNeverAnswered() throws Exception {
		// The socket is bound but never accepts. The connection can complete in the backlog, yet
		// no reply ever comes, so the test relies on the 500 ms TIMEOUT to end the call; the JUnit
		// timeout stops a hang.
		ServerSocket silent = new ServerSocket(0);
		try {
			Properties prop = new Properties();
			prop.setProperty("AUTH_TYPE", "NONE");
			prop.setProperty("TIMEOUT", "500");
			new ClientBase(prop).sendMessage(request(), "http://127.0.0.1:" + silent.getLocalPort() + "/soap/Echo");
			fail();
		} catch (SOAPException expected) {
		} finally {
			silent.close();
		}
	}

	@Test
	public void failoverReachesTheLiveEndpointAndStartsThereNextTime() throws Exception {
		service = SoapService.http((request, exchange) -> SoapService.reply("Pong", "live"));
		File proximity = tmp.newFile("proximity.properties");
		// SSL_APPLICATION lists a closed port first and the live service second; the test expects
		// positions 0 and 1 for them.
		Files.write(proximity.toPath(), ("SSL_APPLICATION.1=http://127.0.0.1:" + closedPort() + "\n"
				+ "SSL_APPLICATION.2=http://127.0.0.1:" + service.port() + "\n").getBytes("UTF-8"));
		Properties prop = new Properties();
		prop.setProperty("AUTH_TYPE", "NONE");
		prop.setProperty("RETRY_ON_EXCEPTION_FLAG", "Y");
		prop.setProperty("PROXIMITY_CONFIG_FILE", proximity.getPath());
		prop.setProperty("ECHO_URL", "http://echo.invalid/soap/Echo");
		ClientBase client = new ClientBase(prop);

		assertEquals(0, client.getCallPos("ECHO_URL"));
		assertEquals("live", bodyText(client.sendMessageEx(request(), "ECHO_URL")));
		// After the success the recorded position is 1. Both calls reach the service, so hits ends
		// at 2.
		assertEquals(1, client.getCallPos("ECHO_URL"));
		assertEquals("live", bodyText(client.sendMessageEx(request(), "ECHO_URL")));
		assertEquals(2, service.hits.get());

		Properties dead = new Properties();
		dead.setProperty("SSL_APPLICATION.1", "http://127.0.0.1:" + closedPort());
		// The new table's only endpoint is closed, so failover has nowhere to go, and the failure
		// surfaces as ApplicationException.
		client.setProximityProperties(dead);
		try {
			client.sendMessageEx(request(), "ECHO_URL");
			fail();
		} catch (ApplicationException expected) {
		}
	}

	@Test
	public void failoverSettingsShapeTheRetries() throws Exception {
		service = SoapService.http((request, exchange) -> SoapService.reply("Pong", "live"));
		int dead = closedPort();
		File proximity = tmp.newFile("proximity.properties");
		Files.write(proximity.toPath(), ("SSL_APPLICATION.1=http://127.0.0.1:" + dead + "\n"
				+ "SSL_APPLICATION.2=http://127.0.0.1:" + service.port() + "\n"
				+ "SSL_APPLICATION.3=http://127.0.0.1:" + closedPort() + "\n"
				+ "DEAD.1=http://127.0.0.1:" + dead + "\n").getBytes("UTF-8"));
		Properties prop = new Properties();
		prop.setProperty("AUTH_TYPE", "NONE");
		prop.setProperty("RETRY_ON_EXCEPTION_FLAG", "Y");
		prop.setProperty("LOAD_BALANCE", "Y");
		prop.setProperty("PROXIMITY_CONFIG_FILE", proximity.getPath());
		prop.setProperty("ECHO_URL", "http://echo.invalid/soap/Echo");
		prop.setProperty("DEAD_URL", "http://dead.invalid/soap/Echo");
		// DEAD_URL.APPLICATION points DEAD_URL at the DEAD entries, whose only endpoint is the
		// closed port at index 0 of SSL_APPLICATION.
		prop.setProperty("DEAD_URL.APPLICATION", "DEAD");
		prop.setProperty("RETRY_COUNT", "2");
		prop.setProperty("SLEEP_INTERVAL", "200");
		ClientBase client = new ClientBase(prop) {
			{
				// The instance initializer of the anonymous subclass calls markSuccessCall once
				// the ClientBase constructor has run.
				markSuccessCall("ECHO_URL", 1);
			}
		};

		// Starts after the live endpoint, so the dead one at index 0 is reached after wrapping round.
		assertEquals(2, client.getCallPos("ECHO_URL"));
		assertEquals("live", bodyText(client.sendMessageEx(request(), "ECHO_URL")));
		assertEquals(1, client.getCallPos("ECHO_URL"));

		long start = System.currentTimeMillis();
		try {
			client.sendMessageEx(request(), "DEAD_URL");
			fail();
		} catch (ApplicationException expected) {
		}
		// With RETRY_COUNT 2 and SLEEP_INTERVAL 200, the test expects at least 3 × 200 = 600 ms to
		// pass before the exception.
		assertTrue(System.currentTimeMillis() - start >= 3 * 200);
	}

	@Test
	public void retriesOnFaultOnlyWhenAsked() throws Exception {
		// Every answer is a fault sent with HTTP 500, so each attempt by the client counts as one
		// hit.
		service = SoapService.http((request, exchange) -> SoapUtils.generateMessage(new ApplicationException("actor", "00012", "origin")));
		try {
			SoapUtils.sendMessage(request(), service.endpoint("/soap/Echo"), 3, true);
			fail();
		} catch (SOAPException expected) {
		}
		// The test expects three hits from the call with 3 and true, and only one more, 4 in all,
		// from the call with false.
		assertEquals(3, service.hits.get());
		try {
			SoapUtils.sendMessage(request(), service.endpoint("/soap/Echo"), 3, false);
			fail();
		} catch (SOAPException expected) {
		}
		assertEquals(4, service.hits.get());
		// The two-argument sendMessage returns the fault message instead of throwing.
		assertTrue(SoapUtils.sendMessage(request(), service.endpoint("/soap/Echo")).getSOAPBody().hasFault());

		// testConnection passes against the live service and throws IOException for a closed port.
		SoapUtils.testConnection(service.endpoint("/soap/Echo"), 1000);
		try {
			SoapUtils.testConnection("http://127.0.0.1:" + closedPort() + "/", 1000);
			fail();
		} catch (IOException expected) {
		}
	}
}
