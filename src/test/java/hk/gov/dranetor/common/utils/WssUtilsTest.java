/*
 * Tests WS-Security handling in WssUtils and ClientBase: adding UsernameToken headers, signing
 * with a keystore alias, encrypting, and verifying or decrypting through verify. The static
 * helpers build a fresh message for each case, along with the settings maps whose fixed key names
 * the WssUtils methods read. Verification is checked both ways: signed messages pass, and changing
 * signed content afterwards makes verify throw.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.TestStores;
import hk.gov.dranetor.common.client.ClientBase;
import hk.gov.dranetor.common.exception.ApplicationException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPMessage;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WssUtilsTest {

	/**
	 * Namespaces for WS-Security extension, utility, XML Signature and XML Encryption elements,
	 * used to find what the helpers add to the header.
	 */
	static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
	static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
	static final String XENC = "http://www.w3.org/2001/04/xmlenc#";

	static SOAPMessage message() throws Exception {
		// An empty header fragment gives a message whose only content is the one body element.
		return SoapUtils.generateMessage("", "<b:Req xmlns:b=\"urn:b\">pay 100</b:Req>");
	}

	/** A message with an indented header element, urn:h Token. */
	static SOAPMessage withToken() throws Exception {
		return SoapUtils.generateMessage("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
				+ " <soapenv:Header>\n  <h:Token xmlns:h=\"urn:h\">t1</h:Token>\n </soapenv:Header>\n"
				+ " <soapenv:Body><b:Req xmlns:b=\"urn:b\">pay 100</b:Req></soapenv:Body>\n</soapenv:Envelope>");
	}

	/**
	 * Any exception counts as a failed verification; the exact type thrown for tampered content is
	 * not pinned down.
	 */
	static void assertFailsVerify(SOAPMessage msg) throws Exception {
		try {
			WssUtils.verify(msg, trust());
			fail();
		} catch (Exception expected) {
		}
	}

	static NodeList header(SOAPMessage msg, String ns, String name) throws Exception {
		return msg.getSOAPHeader().getElementsByTagNameNS(ns, name);
	}

	/**
	 * Truststore settings for verify: file, password and store type.
	 */
	static Map<String, Object> trust() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("TRUST_STORE_FILE_NAME", TestStores.path("trust.jks"));
		map.put("TRUST_STORE_PASSWORD", TestStores.PASSWORD);
		map.put("TRUST_STORE_TYPE", "jks");
		return map;
	}

	/**
	 * Signing settings: the PKCS#12 keystore and the alias of the private key to sign with.
	 * Callers add further keys such as WSS_SIGN_BODY_FLAG.
	 */
	static Map<String, Object> signer(String alias) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("WSS_KEY_STORE_FILE_NAME", TestStores.path("client.p12"));
		map.put("WSS_KEY_STORE_PASSWORD", TestStores.PASSWORD);
		map.put("WSS_KEY_STORE_TYPE", "pkcs12");
		map.put("WSS_PRIVATE_KEY_ALIAS", alias);
		return map;
	}

	@Test
	public void usernameTokenCarriesUserNonceCreatedAndTimestamp() throws Exception {
		SOAPMessage msg = WssUtils.addWssUserPassHeader(message(), "alice", "secret");
		assertEquals("alice", header(msg, WSSE, "Username").item(0).getTextContent());
		assertEquals("secret", header(msg, WSSE, "Password").item(0).getTextContent());
		assertTrue(((Element) header(msg, WSSE, "Password").item(0)).getAttribute("Type").endsWith("#PasswordText"));
		assertEquals(1, header(msg, WSSE, "Nonce").getLength());
		// Two Created elements are expected, one inside the UsernameToken and one inside the
		// Timestamp.
		assertEquals(2, header(msg, WSU, "Created").getLength());
		assertEquals(1, header(msg, WSU, "Timestamp").getLength());

		// With the digest password type, the text sent differs from the plain password. Passing
		// false leaves out the Timestamp element.
		SOAPMessage digest = WssUtils.addWssUserPassHeader(message(), "alice", "secret",
				"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordDigest", false);
		Element password = (Element) header(digest, WSSE, "Password").item(0);
		assertTrue(password.getAttribute("Type").endsWith("#PasswordDigest"));
		assertNotEquals("secret", password.getTextContent());
		assertEquals(0, header(digest, WSU, "Timestamp").getLength());
	}

	@Test
	public void signatureVerifiesAndATamperedBodyFails() throws Exception {
		SOAPMessage msg = WssUtils.addWssCertHeader(message(), signer("alice"));
		assertEquals(1, header(msg, DSIG, "Signature").getLength());
		WssUtils.verify(msg, trust());
		// This form of verify takes the keystore path, password and type directly. Below, a
		// message with no signature makes it throw ApplicationException.
		WssUtils.verify(msg, TestStores.path("client.p12"), TestStores.PASSWORD, "pkcs12");

		SoapUtils.getFirstBodyElement(msg).setTextContent("pay 1000000");
		assertFailsVerify(msg);
		try {
			WssUtils.verify(message(), TestStores.path("client.p12"), TestStores.PASSWORD, "pkcs12");
			fail();
		} catch (ApplicationException expected) {
		}
	}

	@Test
	public void signatureCoversHeaderElementsAndTheBodyUnlessFlagged() throws Exception {
		SOAPMessage msg = WssUtils.addWssCertHeader(withToken(), signer("alice"));
		WssUtils.verify(msg, trust());
		// The header element is signed along with the body, so changing only its text breaks
		// verification.
		header(msg, "urn:h", "Token").item(0).setTextContent("t2");
		assertFailsVerify(msg);

		Map<String, Object> headerOnly = signer("alice");
		// With WSS_SIGN_BODY_FLAG set to N, the body is left out of the signature, so changing it
		// still verifies. The header element stays covered.
		headerOnly.put("WSS_SIGN_BODY_FLAG", "N");
		msg = WssUtils.addWssCertHeader(withToken(), headerOnly);
		SoapUtils.getFirstBodyElement(msg).setTextContent("pay 1000000");
		WssUtils.verify(msg, trust());
		header(msg, "urn:h", "Token").item(0).setTextContent("t2");
		assertFailsVerify(msg);
	}

	@Test
	public void clientBaseSignsInEachForm() throws Exception {
		ClientBase client = new ClientBase();
		// The three signMessage overloads take the keystore settings as separate arguments, with
		// an added actor URI, or as a map. Each result must verify against the same truststore,
		// whichever alias signed it.
		SOAPMessage first = client.signMessage(message(), TestStores.path("client.p12"), "pkcs12", TestStores.PASSWORD, "bob", TestStores.PASSWORD);
		WssUtils.verify(first, trust());
		SOAPMessage second = client.signMessage(message(), TestStores.path("client.p12"), null, "pkcs12", TestStores.PASSWORD, "alice",
				TestStores.PASSWORD, "http://schemas.xmlsoap.org/soap/actor/next");
		WssUtils.verify(second, trust());
		SOAPMessage third = client.signMessage(message(), signer("alice"));
		WssUtils.verify(third, trust());
	}

	@Test
	public void encryptedBodyDecryptsWithThePrivateKey() throws Exception {
		Map<String, Object> enc = new HashMap<String, Object>();
		enc.put("WSS_ENC_KEY_STORE_FILE_NAME", TestStores.path("trust.jks"));
		enc.put("WSS_ENC_KEY_STORE_PASSWORD", TestStores.PASSWORD);
		enc.put("WSS_ENC_KEY_STORE_TYPE", "jks");
		enc.put("WSS_ENC_PRIVATE_KEY_ALIAS", "alice");
		// The message is encrypted for the alias taken from the JKS store. Afterwards the body
		// holds an EncryptedData element, and neither the body text nor the header Token text is
		// readable.
		SOAPMessage msg = WssUtils.addWssEncHeader(withToken(), enc);
		assertEquals(1, msg.getSOAPBody().getElementsByTagNameNS(XENC, "EncryptedData").getLength());
		assertFalse(msg.getSOAPBody().getTextContent().contains("pay 100"));
		assertFalse(header(msg, "urn:h", "Token").item(0).getTextContent().contains("t1"));

		Map<String, Object> keys = signer("alice");
		// Given the matching private key and its password, verify decrypts the message in place,
		// after which the original body and header text can be read again.
		keys.put("WSS_PRIVATE_KEY_PASSWORD", TestStores.PASSWORD);
		WssUtils.verify(msg, keys);
		assertEquals("pay 100", msg.getSOAPBody().getElementsByTagNameNS("urn:b", "Req").item(0).getTextContent());
		assertEquals("t1", header(msg, "urn:h", "Token").item(0).getTextContent());
	}
}
