/*
 * Checks SSLUtils caching. Trust properties with the same contents give back the same SSLContext,
 * while a changed SSL_PROTOCOL or empty properties give a different one. Each context maps to a
 * single socket factory.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import hk.gov.dranetor.common.TestStores;

import java.util.Properties;

import javax.net.ssl.SSLContext;

import org.junit.Test;

public class SSLUtilsTest {

	@Test
	public void cachesOneContextPerPropertiesAndOneFactoryPerContext() throws Exception {
		SSLContext trusted = SSLUtils.getSSLContext(TestStores.trustProperties());
		assertSame(trusted, SSLUtils.getSSLContext(TestStores.trustProperties()));

		Properties other = TestStores.trustProperties();
		// Changing this one setting on an otherwise equal set is enough to get a separate context.
		other.setProperty("SSL_PROTOCOL", "TLSv1.3");
		SSLContext tls13 = SSLUtils.getSSLContext(other);
		assertNotSame(trusted, tls13);

		SSLContext plain = SSLUtils.getSSLContext(new Properties());
		assertSame(plain, SSLUtils.getSSLContext(new Properties()));
		assertNotSame(trusted, plain);

		assertSame(SSLUtils.getSSLSocketFactory(trusted), SSLUtils.getSSLSocketFactory(trusted));
		assertNotSame(SSLUtils.getSSLSocketFactory(trusted), SSLUtils.getSSLSocketFactory(plain));
	}
}
