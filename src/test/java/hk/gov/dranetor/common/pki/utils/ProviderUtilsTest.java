/*
 * Checks that ProviderUtils registers JCA security providers from a class name and returns the
 * provider's name. addProvider appends the provider at the end of the list, and adding the same
 * name again keeps the instance already registered. insertProviderAt places a provider at a
 * 1-based position. The provider list is global to the JVM, so both test providers are removed in
 * finally to keep them out of other tests.
 */
package hk.gov.dranetor.common.pki.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.security.Provider;
import java.security.Security;

import org.junit.Test;

public class ProviderUtilsTest {

	/**
	 * Public with a public no-argument constructor, so it can be created reflectively from its
	 * class name.
	 */
	public static class AppendedProvider extends Provider {
		public AppendedProvider() {
			super("DranetorAppended", 1.0, "test provider");
		}
	}

	public static class FirstProvider extends Provider {
		public FirstProvider() {
			super("DranetorFirst", 1.0, "test provider");
		}
	}

	@Test
	public void registersProvidersByClassName() throws Exception {
		try {
			assertEquals("DranetorAppended", ProviderUtils.addProvider(AppendedProvider.class.getName()));
			Provider[] providers = Security.getProviders();
			assertEquals("DranetorAppended", providers[providers.length - 1].getName());
			Provider registered = Security.getProvider("DranetorAppended");
			assertEquals("DranetorAppended", ProviderUtils.addProvider(AppendedProvider.class.getName()));
			assertSame(registered, Security.getProvider("DranetorAppended"));

			// Positions are 1-based, as in Security.insertProviderAt, so 1 puts the provider
			// first.
			assertEquals("DranetorFirst", ProviderUtils.insertProviderAt(FirstProvider.class.getName(), 1));
			assertEquals("DranetorFirst", Security.getProviders()[0].getName());
		} finally {
			Security.removeProvider("DranetorAppended");
			Security.removeProvider("DranetorFirst");
		}
		try {
			// An unknown class name comes out as ClassNotFoundException and is not wrapped.
			ProviderUtils.addProvider("no.such.Provider");
			fail();
		} catch (ClassNotFoundException expected) {
		}
	}
}
