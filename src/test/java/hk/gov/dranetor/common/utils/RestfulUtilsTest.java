/*
 * Tests RestfulUtils by extending it, so its helpers are called without a class prefix. It covers
 * response building with Accept-header negotiation, JAXB conversion to and from XML and JSON, MIME
 * header serialization, certificate reading and trust checks, RS256 signature checks and logging.
 * The shared fault() builder supplies one ScopesFault whose field values the later assertions look
 * for. TestStores supplies the certificate files, keystores and trust settings.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.gov.dranetor.common.TestStores;
import hk.gov.dranetor.common.jaxb.ScopesFault;
import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.logging.LoggerThreadLocal;
import hk.gov.dranetor.common.utils.encoder.BASE64Coder;

import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.specimpl.ResteasyHttpHeaders;
import org.junit.Test;

public class RestfulUtilsTest extends RestfulUtils {

	/**
	 * Builds an identical ScopesFault on every call. The code 00012, the originator and the
	 * description are the values the XML, JSON and logging checks search for.
	 */
	static ScopesFault fault() {
		ScopesFault fault = new ScopesFault();
		fault.setTimestamp("20261217093015");
		fault.setOriginator("tester");
		fault.setCategory("ERROR");
		fault.setCode("00012");
		fault.setDescription("missing field");
		return fault;
	}

	/**
	 * Reads a certificate file from the test stores as raw bytes and parses it with the byte-array
	 * form of getX509Certificate.
	 */
	static X509Certificate cert(String name) throws Exception {
		return getX509Certificate(Files.readAllBytes(TestStores.file(name).toPath()));
	}

	@Test
	public void responseTypeFollowsTheAcceptHeader() throws Exception {
		assertEquals("application/xml", buildOkResponse(fault(), "application/xml").getMediaType().toString());
		// With several types and no quality values, the first supported type in the list wins. For
		// the mixed header below, the test expects XML even though JSON follows it with no quality
		// value. A null or wholly unsupported header falls back to JSON.
		assertEquals("application/json", buildOkResponse(fault(), "application/json, application/xml").getMediaType().toString());
		assertEquals("application/xml", buildOkResponse(fault(), "text/html, application/xml;q=0.9, application/json").getMediaType().toString());
		assertEquals("application/json", buildOkResponse(fault(), null).getMediaType().toString());
		assertEquals("application/json", buildOkResponse(fault(), "text/html").getMediaType().toString());
		Response ok = buildOkResponse(fault(), "application/xml");
		assertEquals(200, ok.getStatus());

		// The compact token is passed through unchanged as the entity and labelled
		// application/jwt.
		Response signed = prepareSignedResponse("header.payload.signature");
		assertEquals("application/jwt", signed.getMediaType().toString());
		assertEquals("header.payload.signature", signed.getEntity());
	}

	@Test
	public void convertsJaxbObjectsToXmlAndJsonAndBack() throws Exception {
		String xml = toXml(fault(), ScopesFault.class);
		assertTrue(xml, xml.contains("<code>00012</code>"));
		assertEquals("missing field", xmlToJaxbObj(xml, ScopesFault.class).getDescription());

		String json = toJson(fault());
		assertTrue(json, json.contains("\"originator\" : \"tester\""));
		// The field name is switched to upper case before reading, and the category is still
		// recovered, so matching on the way back ignores case for this field.
		assertEquals("ERROR", jsonToJaxbObj(json.replace("\"category\"", "\"CATEGORY\""), ScopesFault.class).getCategory());
	}

	@Test
	public void mimeHeadersRoundTripWithModifiedHeadersReplacingOriginals() throws Exception {
		MultivaluedMap<String, String> headers = new MultivaluedHashMap<String, String>();
		headers.add("Content-Type", "text/xml");
		headers.add("X-Trace", "1");
		headers.add("X-Trace", "2");
		Map<String, String> modified = new HashMap<String, String>();
		modified.put("Content-Type", "application/json");
		modified.put("X-Added", "yes");

		// After the round trip, a value in the modified map replaces the original header of the
		// same name and new names are added. A header with several values comes back as one
		// comma-joined string, giving "1,2" and three entries in all.
		Map<String, Object> back = deserializeMime(serializeMime(headers, modified));
		assertEquals("application/json", back.get("Content-Type"));
		assertEquals("1,2", back.get("X-Trace"));
		assertEquals("yes", back.get("X-Added"));
		assertEquals(3, back.size());
		// Output of the SoapUtils serializer is also readable here. For a message built from the
		// bare envelope, the test expects no entries.
		assertTrue(deserializeMime(SoapUtils.serializeMime(SoapUtils.generateMessage(SoapUtilsTest.ENVELOPE).getMimeHeaders())).isEmpty());
	}

	@Test
	public void readsAndVerifiesCertificates() throws Exception {
		X509Certificate carol = cert("carol.cer");
		assertEquals("CN=carol", carol.getSubjectX500Principal().getName());
		// The String overload takes Base64 text of the encoded bytes and must yield a certificate
		// equal to the one read from the file.
		X509Certificate fromText = getX509Certificate(new String(BASE64Coder.encode(carol.getEncoded())));
		assertEquals(carol, fromText);

		java.util.Properties trust = TestStores.trustProperties();
		X509Certificate mallory = (X509Certificate) TestStores.load("other.p12", "pkcs12").getCertificate("mallory");
		// Against the same trust settings, the certificate from the other store, the expired one
		// and byalice.cer are rejected, while carol and alice pass. A null certificate gives false
		// instead of throwing.
		assertFalse(verifyCert(mallory, trust));
		assertTrue(verifyCert(carol, trust));
		assertFalse(verifyCert(cert("expired.cer"), trust));
		assertFalse(verifyCert(cert("byalice.cer"), trust));
		assertTrue(verifyCert(cert("alice.cer"), trust));
		assertFalse(verifyCert(null, trust));
	}

	@Test
	public void verifiesRs256Signatures() throws Exception {
		PrivateKey key = (PrivateKey) TestStores.load("client.p12", "pkcs12").getKey("alice", TestStores.PASSWORD.toCharArray());
		X509Certificate alice = cert("alice.cer");
		byte[] content = "header.payload".getBytes("UTF-8");
		// The signature is made directly with the JDK's SHA256withRSA, apart from the code under
		// test, so verifySignature is checked against a standard RS256 signature.
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(key);
		signer.update(content);
		byte[] signature = signer.sign();

		assertTrue(verifySignature("RS256", content, signature, alice));
		assertFalse(verifySignature("RS256", "header.changed".getBytes("UTF-8"), signature, alice));
		// An HS256 label, changed content or a null certificate each give false rather than an
		// exception.
		assertFalse(verifySignature("HS256", content, signature, alice));
		assertFalse(verifySignature("RS256", content, signature, null));
	}

	@Test
	public void logsThroughTheThreadLogger() throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Collects the text of each logged record in arrival order, so the assertions can check
		// exactly what was written.
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				lines.add(String.valueOf(record.getMessage()));
			}

			public void flush() {
			}

			public void close() {
			}
		};
		java.util.logging.Logger.getLogger(RestfulUtilsTest.class.getName()).addHandler(handler);
		// A Logger for this class is placed in LoggerThreadLocal, and its output is expected on
		// the java.util.logging logger of the same name. The finally block clears the thread local
		// and removes the handler, so later tests on the same thread see neither.
		LoggerThreadLocal.getInstance().set(Logger.getLogger(RestfulUtilsTest.class));
		try {
			MultivaluedMap<String, String> headers = new MultivaluedHashMap<String, String>();
			headers.add("X-Trace", "42");
			printHttpHeaders(new ResteasyHttpHeaders(headers));
			log(fault());
		} finally {
			LoggerThreadLocal.getInstance().set(null);
			java.util.logging.Logger.getLogger(RestfulUtilsTest.class.getName()).removeHandler(handler);
		}
		// The header is logged as name=[values], and the fault is logged in its XML form.
		assertEquals("X-Trace=[42]", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).contains("<code>00012</code>"));
	}
}
