/*
 * Builds RS256 tokens whose x5c header always carries alice's certificate from client.p12, then
 * parses them with JwtSigningKeyResolver. The resolver must verify each signature with the key of
 * that header certificate. A token signed by alice passes, and one signed by another store's key
 * must fail.
 */
package hk.gov.dranetor.common.utils.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.TestStores;
import hk.gov.dranetor.common.utils.encoder.BASE64Coder;

import java.security.KeyStore;
import java.security.PrivateKey;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;

import org.junit.Test;

public class JwtSigningKeyResolverTest {

	/**
	 * The header certificate is fixed while the signer comes from keyStore and alias, so any other
	 * pair yields a header and signature that disagree.
	 */
	static String token(String keyStore, String alias) throws Exception {
		KeyStore signerStore = TestStores.load(keyStore, "pkcs12");
		PrivateKey key = (PrivateKey) signerStore.getKey(alias, TestStores.PASSWORD.toCharArray());
		String x5c = new String(BASE64Coder.encode(TestStores.load("client.p12", "pkcs12").getCertificate("alice").getEncoded()));
		return Jwts.builder().setHeaderParam("x5c", x5c).setSubject("payment").signWith(SignatureAlgorithm.RS256, key).compact();
	}

	@Test
	public void parsesATokenWithTheKeyOfItsX5cCertificate() throws Exception {
		String subject = Jwts.parser().setSigningKeyResolver(JwtSigningKeyResolver.getInstance())
				.parseClaimsJws(token("client.p12", "alice")).getBody().getSubject();
		assertEquals("payment", subject);

		try {
			// mallory's key does not match the certificate in the header, so parsing must throw
			// SignatureException before fail() is reached.
			Jwts.parser().setSigningKeyResolver(JwtSigningKeyResolver.getInstance()).parseClaimsJws(token("other.p12", "mallory"));
			fail();
		} catch (SignatureException expected) {
		}
	}
}
