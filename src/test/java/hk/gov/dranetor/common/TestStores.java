/*
 * Builds one temp directory of key and trust stores per JVM by running the JDK's keytool, and
 * hands out file paths, loaded KeyStores and server SSLContexts from it. Everything goes through
 * file: its first call does all the generation under the class lock and only then publishes the
 * directory. That way load, path, trustProperties and serverContext always see a complete set.
 * Every store and key uses the one PASSWORD, which keytool also receives as -storepass.
 */
package hk.gov.dranetor.common;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Key and trust stores for the tests, made once with keytool: server.p12 (alias server, for
 * 127.0.0.1), client.p12 (aliases alice and bob), ca.p12 (alias ca, and carol issued by it),
 * other.p12 (alias mallory) and trust.jks (the certificates of server, alice, bob and ca); carol's
 * request also gives expired.cer (by ca, expired) and byalice.cer (issued by alice, who is no CA).
 */
public final class TestStores {

	public static final String PASSWORD = "changeit";

	private static File dir;

	/**
	 * dir is assigned only after every keytool run has succeeded. A failure leaves it null, so the
	 * next call starts again in a new directory.
	 */
	public static synchronized File file(String name) throws Exception {
		if (dir == null) {
			File created = Files.createTempDirectory("stores").toFile();
			genKey(created, "server.p12", "server", "SAN=ip:127.0.0.1,dns:localhost");
			genKey(created, "client.p12", "alice", null);
			genKey(created, "client.p12", "bob", null);
			genKey(created, "other.p12", "mallory", null);
			// bc:c adds the basic-constraints CA extension, so certificates issued under ca can
			// chain to it.
			genKey(created, "ca.p12", "ca", "bc:c");
			genKey(created, "ca.p12", "carol", null);
			keytool(created, "-certreq", "-alias", "carol", "-keystore", "ca.p12", "-file", "carol.csr");
			keytool(created, "-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", "carol.csr", "-outfile", "carol.cer");
			// A start date of -20d with a validity of 10 days gives a certificate whose validity
			// ended ten days ago.
			keytool(created, "-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", "carol.csr", "-outfile", "expired.cer", "-startdate", "-20d", "-validity", "10");
			keytool(created, "-gencert", "-alias", "alice", "-keystore", "client.p12", "-infile", "carol.csr", "-outfile", "byalice.cer");
			keytool(created, "-exportcert", "-alias", "ca", "-keystore", "ca.p12", "-file", "ca.cer");
			// trust.jks is created as JKS, which matches the jks type that trustProperties and
			// serverContext load it with.
			keytool(created, "-importcert", "-noprompt", "-alias", "ca", "-file", "ca.cer", "-keystore", "trust.jks", "-storetype", "JKS");
			for (String alias : Arrays.asList("server", "alice", "bob")) {
				String store = "server".equals(alias) ? "server.p12" : "client.p12";
				keytool(created, "-exportcert", "-alias", alias, "-keystore", store, "-file", alias + ".cer");
				keytool(created, "-importcert", "-noprompt", "-alias", alias, "-file", alias + ".cer", "-keystore", "trust.jks", "-storetype", "JKS");
			}
			dir = created;
		}
		return new File(dir, name);
	}

	public static String path(String name) throws Exception {
		return file(name).getPath();
	}

	/** Properties naming trust.jks as the trust store, as SSLUtils reads them. */
	public static Properties trustProperties() throws Exception {
		Properties prop = new Properties();
		prop.setProperty("TRUST_STORE_FILE_NAME", path("trust.jks"));
		prop.setProperty("TRUST_STORE_PASSWORD", PASSWORD);
		prop.setProperty("TRUST_STORE_TYPE", "jks");
		return prop;
	}

	/**
	 * A server-side context with the given key store (server.p12 for 127.0.0.1, or client.p12,
	 * whose certificates name another host) and trust.jks as its trust.
	 */
	public static SSLContext serverContext(String keyStore) throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// Key stores are always read as PKCS12. The trust store needs no password at init, only
		// when load opens it.
		kmf.init(load(keyStore, "pkcs12"), PASSWORD.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(load("trust.jks", "jks"));
		SSLContext context = SSLContext.getInstance("TLSv1.2");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return context;
	}

	public static KeyStore load(String name, String type) throws Exception {
		KeyStore store = KeyStore.getInstance(type);
		// file generates the stores if they don't exist yet, so load works in a fresh JVM.
		FileInputStream in = new FileInputStream(file(name));
		try {
			store.load(in, PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}

	private static void genKey(File dir, String store, String alias, String ext) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=" + alias, "-validity", "3650", "-keystore", store, "-storetype", "PKCS12"));
		if (ext != null) {
			args.add("-ext");
			args.add(ext);
		}
		keytool(dir, args.toArray(new String[args.size()]));
	}

	private static void keytool(File dir, String... args) throws Exception {
		// The command gets three extra slots: keytool's path comes first, and -storepass and
		// PASSWORD are appended after the caller's arguments. Two args, for example, give a
		// command of five elements.
		String[] command = new String[args.length + 3];
		command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		command[args.length + 1] = "-storepass";
		command[args.length + 2] = PASSWORD;
		File log = new File(dir, "keytool.log");
		// The process runs in the store directory so that bare file names resolve there.
		// keytool.log takes stdout and stderr together and is rewritten on each run, so the
		// exception shows only the failing command's output.
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("keytool failed: " + Arrays.toString(args) + "\n"
					+ new String(Files.readAllBytes(log.toPath()), "UTF-8"));
		}
	}
}
