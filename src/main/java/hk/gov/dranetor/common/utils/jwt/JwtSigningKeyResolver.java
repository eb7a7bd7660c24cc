/*
 * Supplies the key that verifies a signed JWT: the x5c header value is read as one Base64 string,
 * decoded, parsed into an X.509 certificate, and that certificate's public key is used. A single
 * shared instance is reached through getInstance.
 */
package hk.gov.dranetor.common.utils.jwt;

import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.utils.RestfulUtils;
import hk.gov.dranetor.common.utils.encoder.BASE64Coder;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwsHeader;
import io.jsonwebtoken.SigningKeyResolverAdapter;

import java.security.Key;
import java.security.cert.X509Certificate;

public class JwtSigningKeyResolver extends SigningKeyResolverAdapter {
	@Override
	public Key resolveSigningKey(JwsHeader jwsHeader, Claims claims) {
		Key publicKey = null;

		try {
			String x5c = (String) jwsHeader.get("x5c");
			X509Certificate cert = RestfulUtils.getX509Certificate(BASE64Coder.decode(x5c.getBytes()));
			publicKey = cert.getPublicKey();
		} catch (Exception e) {
			e.printStackTrace();
			m_logger.logWarn("resolveSigningKey jwsHeader:" + jwsHeader);
		}

		return publicKey;
	}
	
	private JwtSigningKeyResolver() {
	}

	public static JwtSigningKeyResolver getInstance() {
		return instance;
	}

	private static JwtSigningKeyResolver instance = new JwtSigningKeyResolver();
	private static Logger m_logger = Logger.getLogger(JwtSigningKeyResolver.class);
}
