/*
 * Decorates another X509KeyManager so that, in a client handshake, the alias given at construction
 * is the one chosen. The certificate chain and private key for that alias are still looked up in
 * the wrapped manager, as are all server-side choices. If the wrapped manager lacks the alias,
 * those lookups answer for an alias it doesn't hold.
 */
package hk.gov.dranetor.common.utils;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * An X509KeyManager that makes the TLS client present the certificate of one alias; everything
 * else is handed to the wrapped key manager.
 */
public class AliasSelectorKeyManager implements X509KeyManager {

	private final X509KeyManager sourceKeyManager;
	private final String alias;

	public AliasSelectorKeyManager(X509KeyManager keyManager, String alias) {
		this.sourceKeyManager = keyManager;
		this.alias = alias;
	}

	/**
	 * keyType, issuers and socket are ignored. The fixed alias is offered even if the server asked
	 * for another key type or issuer.
	 */
	public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
		return alias;
	}

	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return sourceKeyManager.chooseServerAlias(keyType, issuers, socket);
	}

	public X509Certificate[] getCertificateChain(String alias) {
		return sourceKeyManager.getCertificateChain(alias);
	}

	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return sourceKeyManager.getClientAliases(keyType, issuers);
	}

	public PrivateKey getPrivateKey(String alias) {
		return sourceKeyManager.getPrivateKey(alias);
	}

	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return sourceKeyManager.getServerAliases(keyType, issuers);
	}
}
