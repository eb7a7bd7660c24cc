/*
 * Exercises the RESTful client base through a small subclass, sending requests to a local
 * RestService that exposes the path, headers, body and hit count it received. Each test starts its
 * own service, and the @After hook stops it. The prop helper points HELLO_URL at that service. The
 * proximity helper writes a file of numbered SSL_APPLICATION endpoints, and with
 * RETRY_ON_EXCEPTION_FLAG set the client calls those endpoints and not HELLO_URL. The tests cover
 * JSON and XML formats, custom headers, multipart bodies, failover and load-balanced endpoint
 * positions, HTTPS trust, hostname checks and read timeouts.
 */
package hk.gov.dranetor.common.client.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.RestService;
import hk.gov.dranetor.common.TestStores;
import hk.gov.dranetor.common.client.ClientBaseTest;
import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.jaxb.ScopesFault;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.GenericEntity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataOutput;
import org.jboss.resteasy.plugins.providers.multipart.MultipartRelatedOutput;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RestfulClientTest {

	/** The caller's client, as a user of the library writes one. */
	static class FaultClient extends ScopesRestfulClientBase {
		FaultClient(Properties prop) {
			super(prop);
		}

		/**
		 * Records pos, a zero-based index into the proximity endpoints, as the last success for
		 * endpointProp. With LOAD_BALANCE on, marking 1 makes getCallPos report 2.
		 */
		void lastSucceededAt(String endpointProp, int pos) {
			markSuccessCall(endpointProp, pos);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by each test so that stop() can shut the service down even when an assertion fails
	 * partway through.
	 */
	private RestService service;

	@After
	public void stop() {
		// The timeout test never starts a service, so the field can still be null here.
		if (service != null) {
			service.stop();
		}
	}

	/**
	 * Only the code differs between calls, so assertions tell requests apart by the code echoed
	 * back.
	 */
	static ScopesFault fault(String code) {
		ScopesFault fault = new ScopesFault();
		fault.setTimestamp("20261217093015");
		fault.setOriginator("tester");
		fault.setCategory("WARN");
		fault.setCode(code);
		fault.setDescription("a fault");
		return fault;
	}

	/**
	 * Arguments are alternating key and value, so an odd count throws
	 * ArrayIndexOutOfBoundsException. They are applied after HELLO_URL, which lets the failover
	 * tests override it with an unresolvable host.
	 */
	Properties prop(String... pairs) {
		Properties prop = new Properties();
		prop.setProperty("HELLO_URL", service.url("/rest/hello"));
		for (int i = 0; i < pairs.length; i += 2) {
			prop.setProperty(pairs[i], pairs[i + 1]);
		}
		return prop;
	}

	/**
	 * Writes one line per port, numbered from 1. For example, ports (p, q) give SSL_APPLICATION.1
	 * for p and SSL_APPLICATION.2 for q. The client's call positions are zero-based, so q is
	 * position 1.
	 */
	String proximity(int... ports) throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ports.length; i++) {
			text.append("SSL_APPLICATION.").append(i + 1).append("=http://127.0.0.1:").append(ports[i]).append("\n");
		}
		// The file lives under the TemporaryFolder rule, so it is deleted when the test ends.
		File file = tmp.newFile();
		Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
		return file.getPath();
	}

	@Test
	public void postsJsonByDefaultAndXmlWhenAsked() throws Exception {
		service = RestService.http();
		// With no format properties, the request body is JSON.
		FaultClient json = new FaultClient(prop());
		Response response = json.sendPlainTextsRequest(fault("00012"), "HELLO_URL");
		assertEquals("/rest/hello", service.path);
		assertTrue(service.contentType(), service.contentType().startsWith(MediaType.APPLICATION_JSON));
		assertTrue(service.body, service.body.contains("\"originator\":\"tester\""));
		ScopesFault back = json.getScopesFault(response);
		assertEquals("00012", back.getCode());
		// getScopesFaultAsString pretty-prints, so the expected text has a space on each side of
		// the colon.
		assertTrue(json.getScopesFaultAsString(back).contains("\"code\" : \"00012\""));

		// The request format is given as lower case and the response format as upper case, and
		// both select XML.
		FaultClient xml = new FaultClient(prop("RESTFUL_REQUEST_FORMAT", "xml", "RESTFUL_RESPONSE_FORMAT", "XML"));
		response = xml.sendPlainTextsRequest(fault("00013"), "HELLO_URL");
		assertTrue(service.contentType(), service.contentType().startsWith(MediaType.APPLICATION_XML));
		assertTrue(service.body, service.body.contains("<code>00013</code>"));
		back = xml.getResponse(response, ScopesFault.class);
		assertEquals("tester", back.getOriginator());
		assertTrue(xml.getResponseAsString(back, ScopesFault.class).contains("<originator>tester</originator>"));
	}

	@Test
	public void customHeadersReachTheService() throws Exception {
		service = RestService.http();
		FaultClient client = new FaultClient(prop());
		// The same map is reused and keeps growing, so the third call also carries the X-Token and
		// Content-Type headers added before it.
		MultivaluedMap<String, Object> headers = new MultivaluedHashMap<String, Object>();
		headers.add("X-Token", "abc");
		client.sendPlainTextsRequest(fault("00012"), "HELLO_URL", headers);
		assertEquals("abc", service.headers.getFirst("X-Token"));
		assertTrue(service.contentType().startsWith(MediaType.APPLICATION_JSON));
		// When the caller gives no Accept header, the client asks for JSON.
		assertEquals(MediaType.APPLICATION_JSON, service.headers.getFirst("Accept"));

		// A caller-supplied Content-Type replaces the default, and the String is sent as-is, not
		// serialised.
		headers.add("Content-Type", MediaType.TEXT_PLAIN);
		client.sendPlainTextsRequest("plain words", "HELLO_URL", headers);
		assertTrue(service.contentType(), service.contentType().startsWith(MediaType.TEXT_PLAIN));
		assertEquals("plain words", service.body);

		headers.add("Accept", MediaType.TEXT_PLAIN);
		client.sendPlainTextsRequest("more words", "HELLO_URL", headers);
		assertTrue(service.contentType(), service.contentType().startsWith(MediaType.TEXT_PLAIN));
		assertEquals("more words", service.body);
	}

	@Test
	public void postsMultipartBodies() throws Exception {
		service = RestService.http();
		FaultClient client = new FaultClient(prop());
		MultipartFormDataOutput form = new MultipartFormDataOutput();
		form.addFormData("greeting", "hello form", MediaType.TEXT_PLAIN_TYPE);
		// The anonymous GenericEntity subclass keeps the generic type at runtime, so the provider
		// can choose a multipart writer for the form.
		client.sendMultipartsRequest(new GenericEntity<MultipartFormDataOutput>(form) {
		}, "HELLO_URL");
		assertTrue(service.contentType(), service.contentType().startsWith(MediaType.MULTIPART_FORM_DATA));
		assertTrue(service.body.contains("name=\"greeting\"") && service.body.contains("hello form"));

		MultipartRelatedOutput related = new MultipartRelatedOutput();
		related.addPart("first part", MediaType.TEXT_PLAIN_TYPE);
		related.addPart("second part", MediaType.TEXT_PLAIN_TYPE);
		client.sendMultipartsRequest(new GenericEntity<MultipartRelatedOutput>(related) {
		}, "HELLO_URL");
		assertTrue(service.contentType(), service.contentType().startsWith("multipart/related"));
		assertTrue(service.body.contains("first part") && service.body.contains("second part"));
	}

	@Test
	public void sendRequestRunsTheCallableWithAndWithoutFailover() throws Exception {
		service = RestService.http();
		final FaultClient plain = new FaultClient(prop());
		// sendRequest runs the given callable. getWebTarget with a second argument appends "/sub"
		// to the configured URL, as the recorded path shows.
		Response response = plain.sendRequest(() -> plain.getWebTarget("HELLO_URL", "/sub").request().post(Entity.json(fault("00012"))));
		assertEquals("/rest/hello/sub", service.path);
		assertEquals("00012", plain.getScopesFault(response).getCode());

		// HELLO_URL names an unresolvable host, and the proximity list is a closed port followed
		// by the live service. Each call still succeeds, and the position stays at 1, the live
		// endpoint, over both calls.
		final FaultClient failover = new FaultClient(prop("RETRY_ON_EXCEPTION_FLAG", "Y", "PROXIMITY_CONFIG_FILE",
				proximity(ClientBaseTest.closedPort(), service.port()), "HELLO_URL", "http://hello.invalid/rest/hello"));
		for (int call = 1; call <= 2; call++) {
			response = failover.sendRequest(() -> failover.getWebTarget("HELLO_URL", "/sub").request().post(Entity.json(fault("00013"))));
			assertEquals("00013", failover.getScopesFault(response).getCode());
		}
		assertEquals(1, failover.getCallPos("HELLO_URL"));

		// With a proximity file, getWebTarget builds the URL from the endpoint's host and port
		// plus HELLO_URL's path, /rest/hello.
		FaultClient direct = new FaultClient(prop("RETRY_ON_EXCEPTION_FLAG", "Y", "PROXIMITY_CONFIG_FILE", proximity(service.port()),
				"HELLO_URL", "http://hello.invalid/rest/hello"));
		assertEquals(service.url("/rest/hello"), direct.getWebTarget("HELLO_URL").getUri().toString());
	}

	@Test
	public void loadBalancedFailoverSkipsEveryFailedEndpoint() throws Exception {
		service = RestService.http();
		FaultClient client = new FaultClient(prop("RETRY_ON_EXCEPTION_FLAG", "Y", "LOAD_BALANCE", "Y", "PROXIMITY_CONFIG_FILE",
				proximity(ClientBaseTest.closedPort(), service.port(), ClientBaseTest.closedPort()), "HELLO_URL", "http://hello.invalid/rest/hello"));
		// Start after the live endpoint, so the dead one at index 0 is reached after wrapping round.
		client.lastSucceededAt("HELLO_URL", 1);
		// Load balancing moves the start one past the last success, so the first try goes to the
		// dead endpoint at index 2 and then wraps to the dead one at 0.
		assertEquals(2, client.getCallPos("HELLO_URL"));
		client.sendPlainTextsRequest(fault("00012"), "HELLO_URL");
		// One hit means the live endpoint was called exactly once, and afterwards the reported
		// position is its index, 1.
		assertEquals(1, service.hits.get());
		assertEquals(1, client.getCallPos("HELLO_URL"));

		// HELLO_URL from prop() is live, but the proximity file replaces it with one closed port.
		// With every endpoint failing, the client raises ApplicationException, not
		// ProcessingException.
		FaultClient allDead = new FaultClient(prop("RETRY_ON_EXCEPTION_FLAG", "Y", "PROXIMITY_CONFIG_FILE", proximity(ClientBaseTest.closedPort())));
		try {
			allDead.sendPlainTextsRequest(fault("00012"), "HELLO_URL");
			fail();
		} catch (ApplicationException expected) {
		}
	}

	@Test
	public void postsOverHttpsWithATrustStore() throws Exception {
		// The service presents the server.p12 identity, and the trust properties from TestStores
		// let the client accept it.
		service = RestService.https("server.p12");
		Properties prop = TestStores.trustProperties();
		prop.setProperty("HELLO_URL", service.url("/rest/hello"));
		FaultClient client = new FaultClient(prop);
		assertEquals("00012", client.getScopesFault(client.sendPlainTextsRequest(fault("00012"), "HELLO_URL")).getCode());
	}

	@Test
	public void hostnameVerificationOffAcceptsACertificateForAnotherHost() throws Exception {
		// With the client.p12 identity, the certificate is for another host. Default hostname
		// verification fails the handshake with ProcessingException, and setting
		// SSL_HANDSHAKE_HOSTNAME_VERIFICATION to N lets the same request succeed.
		service = RestService.https("client.p12");
		Properties prop = TestStores.trustProperties();
		prop.setProperty("HELLO_URL", service.url("/rest/hello"));
		try {
			new FaultClient(prop).sendPlainTextsRequest(fault("00012"), "HELLO_URL");
			fail();
		} catch (javax.ws.rs.ProcessingException expected) {
		}
		prop.setProperty("SSL_HANDSHAKE_HOSTNAME_VERIFICATION", "N");
		FaultClient client = new FaultClient(prop);
		assertEquals("00012", client.getScopesFault(client.sendPlainTextsRequest(fault("00012"), "HELLO_URL")).getCode());
	}

	@Test(timeout = 20000)
	public void timeoutEndsARequestThatIsNeverAnswered() throws Exception {
		// A ServerSocket on port 0 that never calls accept still completes the TCP connect but
		// never replies, so only the 500 ms timeout enabled by CHECK_TIMEOUT_FLAG ends the
		// request. The 20 s JUnit limit catches a client that hangs.
		ServerSocket silent = new ServerSocket(0);
		try {
			Properties prop = new Properties();
			prop.setProperty("HELLO_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/rest/hello");
			prop.setProperty("CHECK_TIMEOUT_FLAG", "Y");
			prop.setProperty("TIMEOUT", "500");
			new FaultClient(prop).sendPlainTextsRequest(fault("00012"), "HELLO_URL");
			fail();
		} catch (javax.ws.rs.ProcessingException expected) {
		} finally {
			// Closed in finally so the port is released whether or not the expected exception
			// came.
			silent.close();
		}
	}
}
