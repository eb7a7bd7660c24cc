/*
 * Builds and caches JSSE SSLContext and socket factory objects from a Properties bag of
 * trust-store and key-store settings. getSSLContext(Properties) is the entry point. On a cache
 * miss it calls getTrustManager and, for client-certificate auth, getKeyManager, then hands both
 * arrays to the three-argument getSSLContext overload. Contexts are cached by Properties content,
 * either in one process-wide map or in a per-thread map, depending on a system property read once
 * at class load. getSSLSocketFactory then caches one factory per context object.
 */
package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.logging.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

public class SSLUtils {

	/**
	 * Properties is a Hashtable, so lookups match by entries rather than identity: two Properties
	 * with equal contents share one context. Changing a Properties after it is cached changes its
	 * hash, so its entry can no longer be found.
	 */
	private static Map<Properties, SSLContext> m_sslContextMap = Collections.synchronizedMap(new HashMap<Properties, SSLContext>());
	private static Map<SSLContext, SSLSocketFactory> m_sslSocketFactoryMap = Collections.synchronizedMap(new HashMap<SSLContext, SSLSocketFactory>());
	
	/**
	 * Holds each thread's own Properties-to-SSLContext map when contexts are not shared across
	 * threads.
	 */
	private static ThreadLocal<Map> threadLocalSSLContext = new ThreadLocal<Map>();	
  
	private static Logger m_logger = Logger.getLogger(SSLUtils.class);

	public static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();
	/**
	 * Accepts every host name.
	 */
	public static final HostnameVerifier TRUST_ALL_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession sslSession) {
			return true;
		}
	};
	
	/**
	 * Boolean.getBoolean is true only when the system property equals "true" ignoring case; if the
	 * property is absent, each thread builds and keeps its own contexts.
	 */
	private static final boolean SHARED_SESSION_CONTEXT = Boolean.getBoolean("hk.gov.dranetor.common.https.sessioncontext.shared");

	
	/**
	 * This handles the Trust Manager 
	 */
	public static TrustManager[] getTrustManager(Properties properties) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
		// Create the TrustManagerFactory instance, passing in the appropriate Trust Store Type KeyStore Object
		m_logger.logDebug("[initTrustManager] - begin");
		TrustManagerFactory tmf = null;
		String trustStorePath = properties.getProperty("TRUST_STORE_FILE_NAME");
		String trustStorePassword = properties.getProperty("TRUST_STORE_PASSWORD");
		String trustStoreProvider = properties.getProperty("TRUST_STORE_PROVIDER");
		// The store type defaults to "jks" here, whereas the key store defaults to "pkcs12".
		String trustStoreType = properties.getProperty("TRUST_STORE_TYPE", "jks");
		String trustStoreAlgorithm = properties.getProperty("TRUST_STORE_ALGORITHM", TrustManagerFactory.getDefaultAlgorithm());
		
		m_logger.logDebug("trustStorePath: [" + trustStorePath +
				"], trustStoreType: ["          + trustStoreType +
				"], trustStoreProvider: ["      + trustStoreProvider +
				"], trustStoreAlgorithm: ["     + trustStoreAlgorithm + "]");
		
		// A null return reaches SSLContext.init as null trust managers, which makes JSSE fall back
		// to its default trust managers.
		if (trustStorePath == null) {
			// No need to init TrustManager if we do not specify trustStorePath
			return null;
		}
		
		char[] password = null;
		// A missing password is passed to KeyStore.load as null.
		if (trustStorePassword != null) {
			password = trustStorePassword.toCharArray();
		}
		
		KeyStore trustStore = null;
		// Without TRUST_STORE_PROVIDER the highest-priority installed provider for the type is
		// used; a named provider that is not installed raises NoSuchProviderException.
		if (trustStoreProvider == null) {
			trustStore = KeyStore.getInstance(trustStoreType);
		} else {
			trustStore = KeyStore.getInstance(trustStoreType, trustStoreProvider);
		}
		trustStore.load(new FileInputStream(trustStorePath), password);
		tmf = TrustManagerFactory.getInstance(trustStoreAlgorithm);
		tmf.init(trustStore);
		m_logger.logDebug("[initTrustManager] - end");
		return tmf.getTrustManagers();
	}
  
	/**
	 * This handles the Key Manager 
	 */
	public static KeyManager[] getKeyManager(Properties properties) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException, UnrecoverableKeyException {
		// Create the KeyManagerFactory instance, passing in the appropriate KeyStore Object
		m_logger.logDebug("[initKeyManager] - begin");
		KeyManagerFactory kmf = null;
		String keyStorePath = properties.getProperty("KEY_STORE_FILE_NAME");
		String keyStorePassword = properties.getProperty("KEY_STORE_PASSWORD");
		String keyAliasPassword = properties.getProperty("KEY_ALIAS_PASSWORD");
		String keyStoreType = properties.getProperty("KEY_STORE_TYPE", "pkcs12");
		String keyStoreProvider = properties.getProperty("KEY_STORE_PROVIDER");
		String keyStoreAlgorithm = properties.getProperty("KEY_STORE_ALGORITHM", KeyManagerFactory.getDefaultAlgorithm());
		
		m_logger.logDebug("keyStorePath: [" + keyStorePath +
				"], keyStoreType: ["      + keyStoreType +
				"], keyStoreProvider: ["  + keyStoreProvider +
				"], keyStoreAlgorithm: [" + keyStoreAlgorithm + "]");
		
		// Returning null leaves the context without client key material.
		if (keyStorePath == null) {
			// No need to init KeyManager if we do not specify keyStorePath
			return null;
		}
		
		char[] password = null;
		if (keyStorePassword != null) {
			password = keyStorePassword.toCharArray();
		}
		
		KeyStore keyStore = null;
		if (keyStoreProvider == null) {
			keyStore = KeyStore.getInstance(keyStoreType);
		} else {
			keyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);
		}
		keyStore.load(new FileInputStream(keyStorePath), password);
		kmf = KeyManagerFactory.getInstance(keyStoreAlgorithm);
		// The key entries are unlocked with KEY_ALIAS_PASSWORD, falling back to
		// KEY_STORE_PASSWORD. For example, with only KEY_STORE_PASSWORD set, the same password
		// both loads the store and recovers the keys; with neither set, null is passed to init.
		if (keyAliasPassword == null) {
			keyAliasPassword = keyStorePassword;
		}
		// The store password array is cleared here so that the key password is derived only from
		// the fallback chain above.
		password = null;
		if (keyAliasPassword != null) {
			password = keyAliasPassword.toCharArray();
		}
		kmf.init(keyStore, password);
		m_logger.logDebug("[initKeyManager] - end");
		return kmf.getKeyManagers();
	}
  
	/**
	 * Synchronized on the class lock, together with getSSLContext(Properties), so a factory is
	 * created at most once per context object.
	 */
	public static synchronized SSLSocketFactory getSSLSocketFactory(SSLContext sslContext) throws UnrecoverableKeyException, KeyManagementException, KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException {
		// Reuse one socket factory per SSLContext
		m_logger.logDebug("[getSSLSocketFactory] - begin");
		SSLSocketFactory socketFactory = m_sslSocketFactoryMap.get(sslContext);
		if (socketFactory == null) {
			socketFactory = sslContext.getSocketFactory();
			m_sslSocketFactoryMap.put(sslContext, socketFactory);
		}
		m_logger.logDebug("[getSSLSocketFactory] - end");
		return socketFactory;
	}

	public static synchronized SSLContext getSSLContext(Properties properties) throws KeyStoreException, NoSuchProviderException, NoSuchAlgorithmException, CertificateException, IOException, UnrecoverableKeyException, KeyManagementException {
		// Create SSLContext
		m_logger.logDebug("[getSSLContext] - begin");
		Map<Properties, SSLContext> localSSLContext = null;
		
		// The shared map and the thread-local map both come down to the same lookup-or-build steps
		// below.
		if(SHARED_SESSION_CONTEXT){
			localSSLContext = m_sslContextMap;
		}else{
			localSSLContext = (Map<Properties, SSLContext>) threadLocalSSLContext.get();
			// This is a thread's first call: a fresh map is created here, and it is stored into
			// the ThreadLocal after the lookup.
			if (localSSLContext == null){
				localSSLContext = Collections.synchronizedMap(new HashMap<Properties, SSLContext>());
			}
		}
		
		SSLContext ctx = localSSLContext.get(properties);
		if (ctx == null) {
			TrustManager[] trustManager = getTrustManager(properties);
			KeyManager[] keyManager = null;
			String authType = properties.getProperty("AUTH_TYPE");
			// Only this exact AUTH_TYPE value loads key material; any other value, or none, builds
			// a context with null key managers.
			if ("SSL_CLIENT_X509_CERTIFICATE".equals(authType)) {
				keyManager = getKeyManager(properties);
				String keyAlias = properties.getProperty("KEY_ALIAS");
				if (keyAlias != null) {
					// Wrap the original key managers with AliasSelectorKeyManagers
					for (int i = 0; i < keyManager.length; i++) {
						if (keyManager[i] instanceof X509KeyManager) {
							keyManager[i] = new AliasSelectorKeyManager((X509KeyManager) keyManager[i], keyAlias);
						}
					}
				}
			}
			// Delegates to the three-argument overload, which picks the protocol and initialises
			// the context.
			ctx = getSSLContext(properties, trustManager, keyManager);
			// The cache entry is keyed by the caller's Properties object itself, so later calls
			// with equal contents return this same context.
			localSSLContext.put(properties, ctx);
		}
		
		// Storing the map is what lets the next call on this thread find the contexts built so
		// far.
		if(!SHARED_SESSION_CONTEXT)
		 threadLocalSSLContext.set(localSSLContext);
		
		
		m_logger.logDebug("[getSSLContext] - end");
		return ctx;
	}

	public static void o(String message) {
		System.out.println("[xxx]: " + message);
	}	
		
	/**
	 * This retrieves the SSLContext with the
	 * appropriate SSL/TSL Protocol SSL Version to use, Key and Trust Managers and a Random Object
	 */
	public static SSLContext getSSLContext(Properties properties, TrustManager[] trustManager, KeyManager[] keyManager) throws NoSuchAlgorithmException, KeyManagementException {
		m_logger.logDebug("[getSSLContext] - begin");
		SSLContext ctx = null;
		
		// Without SSL_PROTOCOL the context is requested as "TLSv1.2"; an unsupported name raises
		// NoSuchAlgorithmException.
		String protocol = properties.getProperty("SSL_PROTOCOL", "TLSv1.2");
		ctx = SSLContext.getInstance(protocol);
		// Null key or trust manager arrays make SSLContext.init search the installed providers for
		// default managers; a fresh SecureRandom is supplied on each call.
		ctx.init(keyManager, trustManager, new SecureRandom());
	
		m_logger.logDebug("[getSSLContext] - end");
		return ctx;
	}
}
