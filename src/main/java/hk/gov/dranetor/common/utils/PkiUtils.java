/*
 * Protects property values with two layers of encryption and wraps them in a command-line tool. A
 * key file holds a random 16-byte IV followed by an AES key. encrypt runs a value through AES/ECB
 * with that key and Base64-encodes it. It then encrypts that text with a password-based AES
 * cipher, using the key file's IV, and Base64-encodes the result; decrypt undoes the two layers in
 * reverse order. The Properties methods do this entry by entry, pass the property name as the
 * passphrase and mark encrypted values with the {Enc} prefix, while main loads the key with
 * readKey before any encrypt or decrypt call.
 */
package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.utils.encoder.BASE64Coder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class providing PKI related utility methods.
 *
 */
public class PkiUtils {
	/* ENCRYPT_PROPERTY_PREFIX string is used to identify encrypted property values. */
	public static final String ENCRYPT_PROPERTY_PREFIX = "{Enc}";

	/**
	 * Name of the entry in the encryption-list file that doEncryptProp passes to
	 * PropertiesUtils.getProperties to get the keys to encrypt.
	 */
	public static final String ENCRYPT_LIST_PROPERTY = "ENC_LIST";

	/**
	 * Its value is the key file path that decryptProperties(Properties) loads;
	 * encryptProperties(Properties, Key, byte[]) copies this entry unencrypted so that the path
	 * stays readable.
	 */
	public static final String KEY_FILE_PROPERTY = "KEY_FILE";

	/*
	 * Constant String for internal use.
	 */
	private static final String MD5 = "MD5";
	private static final String DESEDE = "DESede";
	private static final String PBEWITH_MD5AND_DES = "PBEWithMD5AndDES";
	private static final String DESEDE_ECB_PKCS5PADDING = "DESede/ECB/PKCS5Padding";

	/* new with AES */
	private static final String SHA256 = "SHA-256";
	private static final String AES = "AES";
	private static final String PBEWITH_HMACSHA256AND_AES128 = "PBEWithHmacSHA256AndAES_128";
	private static final String AES_ECB_PKCS5PADDING = "AES/ECB/PKCS5Padding";

	/**
	 * These four selectors fix the digest, key, password-based and inner cipher algorithms;
	 * changing any of them makes existing key files and ciphertexts unreadable.
	 */
	private static final String MD_ALGO = SHA256;
	private static final String KEY_ALGO = AES;
	private static final String PBE_ALGO = PBEWITH_HMACSHA256AND_AES128;
	private static final String CIPHER_ALGO = AES_ECB_PKCS5PADDING;

	/**
	 * Thrown after the usage is printed to stop processing.
	 */
	static class UsageException extends Exception {
		private static final long serialVersionUID = -8457652741018351139L;
	}

	/**
	 * <code>PkiUtils</code>
	 *
	 * @param args String
	 * @throws Exception   <p>
	 * How to run the application with properties encryption/decryption <p>
	 * A. Generate key (with interactive menu)<br>
	 * $ PkiUtils i<p>
	 * Select option [1]. and following the instructions above<p>
	 * B. Encrypt selected properties based on a given encryption list if required (with interactive menu)<br>
	 * $ PkiUtils i<p>
	 * Select option [3]. and following the instructions above<p>
	 *
	 */
	public static void main(String[] args)
			throws Exception {
		// The catch below swallows only UsageException, so a usage error ends quietly after the
		// usage text and any other failure still propagates.
		try {
			String option = null;
			String keyfile = null;
			String inputPropFile = null;
			String encPropFile = null;
			String outputPropFile = null;

			// printUsage always throws, so args[0] is never read when no arguments are given.
			if (args.length == 0) {
				printUsage();
			}

			option = args[0];

			if ("i".equals(option)) {
				BufferedReader input = new BufferedReader(new InputStreamReader(System.in));

				System.out.println();
				System.out.println("You could perform the following operations:");
				System.out.println("1. Generate key");
				System.out.println("2. Encrypt a value");
				System.out.println("3. Encrypt a property file");
				System.out.println("4. Decrypt a value");
				System.out.println("5. Decrypt a property file");
				System.out.println();
				System.out.print("Please choose the operation you want to perform: ");
				// A non-numeric answer makes parseInt throw NumberFormatException, which main
				// rethrows; a number outside 1 to 5 matches no case and nothing is done.
				int choice = Integer.parseInt(input.readLine());

				switch (choice) {
				case 1: // generate key
					doGenKey(getKeyfile(input));
					break;
				case 2: // encrypt text
					// Java evaluates arguments left to right, so the prompts appear in the order
					// the parameters are listed.
					doEncryptText(getKeyfile(input), getPropKey(input), getPlaintext(input));
					break;
				case 3: // encrypt property file
					doEncryptProp(getKeyfile(input), getInputProp(input), getEncProp(input), getOutputProp(input));
					break;
				case 4: // decrypt text
					doDecryptText(getKeyfile(input), getPropKey(input), getCiphertext(input));
					break;
				case 5: // decrypt property file
					doDecryptProp(getKeyfile(input), getInputProp(input), getOutputProp(input));
					break;
				}
			} else if ("d".equals(option)) {
				// Expects the key file, the property name that serves as the passphrase, and the
				// ciphertext as printed by option e, without the {Enc} prefix that the property
				// methods add.
				if (args.length != 4) printUsage();
				keyfile = args[1];
				String passphrase = args[2];
				String value = args[3];
				doDecryptText(keyfile, passphrase, value);
			} else if ("e".equals(option)) {
				if (args.length != 4) printUsage();
				keyfile = args[1];
				String passphrase = args[2];
				String value = args[3];
				doEncryptText(keyfile, passphrase, value);
			} else if ("k".equals(option)) {
				if (args.length != 2) printUsage();
				keyfile = args[1];
				doGenKey(keyfile);
			} else if ("p".equals(option)) {
				// The fourth argument is the encryption-list file; doEncryptProp treats a blank
				// one as "encrypt every entry".
				if (args.length != 5) printUsage();
				keyfile = args[1];
				inputPropFile = args[2];
				encPropFile = args[3];
				outputPropFile = args[4];
				doEncryptProp(keyfile, inputPropFile, encPropFile, outputPropFile);
			} else if ("q".equals(option)) {
				if (args.length != 4) printUsage();
				keyfile = args[1];
				inputPropFile = args[2];
				outputPropFile = args[3];
				doDecryptProp(keyfile, inputPropFile, outputPropFile);
			}
		} catch (Exception ue) {
			if (!(ue instanceof UsageException)) throw ue;
		}
	}

	/**
	 * Pairs the AES key with the IV read from or written to the same key file, so both layers of
	 * encrypt and decrypt get matching inputs.
	 */
	public static class KeyIv implements Serializable {
		private static final long serialVersionUID = -208500367218465698L;

		private Key m_key;
		private byte[] m_iv;

		public KeyIv(Key key, byte[] iv) {
			this.m_key = key;
			this.m_iv = iv;
		}

		public Key getKey() {
			return this.m_key;
		}

		public byte[] getIv() {
			return this.m_iv;
		}

		/*
		 * (non-Javadoc)
		 *
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			if (null != o) {
				if (o instanceof KeyIv) {
					KeyIv keyIv = (KeyIv) o;
					// Compares the encoded key bytes, so two keys of different Key classes that
					// hold the same bytes are equal.
					return Arrays.equals(m_iv, keyIv.m_iv) && Arrays.equals(m_key.getEncoded(), keyIv.m_key.getEncoded());
				}
			}
			return false;
		}

		public int hashCode() {
			// By content, as equals compares them.
			return Arrays.hashCode(this.m_key.getEncoded()) * 17 + Arrays.hashCode(this.m_iv);
		}
	}

	/**
	 * encrypt properties
	 */
	public static Properties encryptProperties(Properties properties, List encList, KeyIv keyIv) throws GeneralSecurityException, IOException {
		return encryptProperties(properties, encList, keyIv.getKey(), keyIv.getIv());
	}

	/**
	 * Only the entries whose key is in encList are encrypted, each with its own key as the
	 * passphrase; all other entries are copied unchanged. Keys and values must be Strings or the
	 * casts throw ClassCastException. For example, with list [db.password] the map {db.user=sa,
	 * db.password=secret} becomes {db.user=sa, db.password={Enc}...}.
	 */
	public static Properties encryptProperties(Properties properties, List encList, Key encKey, byte[] iv)
			throws GeneralSecurityException, IOException {
		Properties outProperties = new Properties();

		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			Object key = entry.getKey();

			outProperties.put(key, encList.contains(key) ? ENCRYPT_PROPERTY_PREFIX + encrypt(encKey, iv, (String) key, (String) entry.getValue())
					: entry.getValue());
		}

		return outProperties;
	}

	/**
	 * decrypt properties if <code>properties</code> contains property <code>KEY_FILE</code>,
	 * otherwise, no key given, return <code>properties</code> directly
	 */
	public static Properties decryptProperties(Properties properties) throws GeneralSecurityException, IOException {
		// Without KEY_FILE the same object is returned, not a copy; with it, a new Properties is
		// built.
		Properties outProperties = properties;

		String keyFile = properties.getProperty(KEY_FILE_PROPERTY);

		if (keyFile != null) {
			KeyIv keyIv = readKey(keyFile);
			Key decKey = keyIv.getKey();
			byte[] iv = keyIv.getIv();

			// KEY_FILE itself has no prefix, so it passes through into the result.
			outProperties = decryptProperties(properties, decKey, iv);
		}

		return outProperties;
	}

	public static Properties decryptProperties(Properties properties, KeyIv keyIv) throws GeneralSecurityException, IOException {
		return decryptProperties(properties, keyIv.m_key, keyIv.m_iv);
	}

	/**
	 * Decrypts each value that starts with the prefix, using its property name as the passphrase,
	 * and copies the rest unchanged.
	 */
	public static Properties decryptProperties(Properties properties, Key decKey, byte[] iv) throws GeneralSecurityException, IOException {
		String key = null;
		String value = null;
		String tmp = null;

		Properties outProperties = new Properties();

		for (Iterator it = properties.keySet().iterator(); it.hasNext(); ) {

			key = (String) it.next();
			value = properties.getProperty(key);
			// getProperty returns null for a value that is not a String, so such entries are left
			// out of the result.
			if (value != null) {
				if (value.startsWith(ENCRYPT_PROPERTY_PREFIX)) {
					// Drops the five prefix characters and leaves the outer Base64 text for
					// decrypt.
					tmp = value.substring(ENCRYPT_PROPERTY_PREFIX.length());
					outProperties.setProperty(key, decrypt(decKey, iv, key, tmp));
				} else {
					outProperties.setProperty(key, value);
				}
			}
		}

		return outProperties;
	}

	/**
	 * Writes the key file as 16 IV bytes followed by the encoded AES key, the layout readKey
	 * splits, and returns the same pair so the caller need not read the file back.
	 */
	public static KeyIv generateKey(String output) throws GeneralSecurityException, IOException {
		// Sixteen bytes is the AES block size that the password-based AES cipher needs for its
		// IvParameterSpec.
		byte[] iv = new byte[16];

		final SecureRandom random = new SecureRandom();
		random.nextBytes(iv);

		KeyGenerator generator = KeyGenerator.getInstance(KEY_ALGO);
		generator.init(new SecureRandom());

		Key key = generator.generateKey();
		byte[] keyBytes = key.getEncoded();

		byte[] finalBytes = ByteBuffer.allocate(iv.length + keyBytes.length).put(iv).put(keyBytes).array();

		if (logger.isDebugEnabled()) {
			logger.logDebug("iv size=" + iv.length + "; keyBytes size=" + keyBytes.length + "; byte[] size=" + finalBytes.length);
		}

		// The stream is opened without append, so an existing key file is overwritten.
		writeByteArrayToFile(new File(output), finalBytes);

		return new KeyIv(key, iv);
	}

	protected static char[] bytesToChars(byte[] in) {
		// ISO-8859-1 maps every byte value 0 to 255 to the char with the same code, so each byte
		// becomes exactly one char and back.
		return Charset.forName("ISO-8859-1").decode(ByteBuffer.wrap(in)).array();
	}

	protected static byte[] charsToBytes(char[] in) {
		return Charset.forName("ISO-8859-1").encode(CharBuffer.wrap(in)).array();
	}

	/**
	 * Everything after the first 16 bytes is taken as the key. A file shorter than 16 bytes throws
	 * NegativeArraySizeException, and one of exactly 16 bytes gives an empty key, which
	 * SecretKeySpec rejects with IllegalArgumentException.
	 */
	public static KeyIv readKey(String keyFile) throws IOException, GeneralSecurityException {
		Path path = Paths.get(keyFile);
		byte[] rawBytes = Files.readAllBytes(path);

		ByteBuffer buffer = ByteBuffer.wrap(rawBytes);
		byte[] iv = new byte[16];
		byte[] keyBytes = new byte[rawBytes.length - 16];
		buffer.get(iv);
		buffer.get(keyBytes);

		if (logger.isDebugEnabled()) {
			logger.logDebug("iv size=" + iv.length + "; b64pwd size=" + keyBytes.length + "; byte[] size=" + rawBytes.length);
		}

		SecretKey originalKey = new SecretKeySpec(keyBytes, 0, keyBytes.length, KEY_ALGO);

		return new KeyIv(originalKey, iv);
	}

	public static Properties encryptProperties(Properties properties, KeyIv keyIv) throws GeneralSecurityException, IOException {
		return encryptProperties(properties, keyIv.getKey(), keyIv.getIv());
	}

	/**
	 * Unlike the list-based overload, this one encrypts every entry, again using each property
	 * name as its own passphrase.
	 */
	public static Properties encryptProperties(Properties properties, Key encKey, byte[] iv) throws GeneralSecurityException, IOException {
		Properties outProp = new Properties();
		Iterator it = properties.keySet().iterator();

		String key = null;
		String value = null;

		while (it.hasNext()) {
			key = (String) it.next();
			value = properties.getProperty(key);
			// Every entry but KEY_FILE, which decryptProperties reads as a plain path, is encrypted,
			// including values that already carry the prefix, which then end up wrapped twice.
			outProp.setProperty(key, KEY_FILE_PROPERTY.equals(key) ? value : ENCRYPT_PROPERTY_PREFIX + encrypt(encKey, iv, key, value));
		}
		return outProp;
	}

	public static String decrypt(KeyIv key, String passphrase, String message) throws GeneralSecurityException, IOException {
		return decrypt(key.getKey(), key.getIv(), passphrase, message);
	}

	/**
	 * Removes the passphrase layer first and then the key layer, the reverse of encrypt.
	 */
	public static String decrypt(Key decKey, byte[] iv, String passphrase, String message) throws GeneralSecurityException, IOException {
		String text = decryptWithPassphrase(passphrase, message, iv);

		return decryptWithKey(decKey, text);
	}

	public static String encrypt(KeyIv keyIv, String passphrase, String message) throws GeneralSecurityException, IOException {
		return encrypt(keyIv.getKey(), keyIv.getIv(), passphrase, message);
	}

	/**
	 * The inner AES layer with the file key runs first, and its Base64 text becomes the message
	 * for the passphrase layer.
	 */
	public static String encrypt(Key encKey, byte[] iv, String passphrase, String message) throws GeneralSecurityException, IOException {
		String text = encryptWithKey(encKey, message);

		return encryptWithPassphrase(passphrase, text, iv);
	}

	/**
	 * Closing the buffered stream flushes it into fos; errors while closing are ignored, but a
	 * failure to open or write propagates.
	 */
	private static void writeByteArrayToFile(File file, byte[] bytes) throws IOException {
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			fos = new FileOutputStream(file, false);
			bos = new BufferedOutputStream(fos);
			bos.write(bytes);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static byte[] encodeToNonAscii(String inStr) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < inStr.length(); i++) {
			final int code = Character.codePointAt(inStr.toCharArray(), i);
			final int outOfAsciiCode = code << 4;
			final char[] outOfAsciiChar = Character.toChars(outOfAsciiCode);
			final byte[] resultBytes = new String(outOfAsciiChar).getBytes("UTF-8");

			baos.write(resultBytes);
		}

		return baos.toByteArray();
	}

	private static String decryptWithKey(Key decKey, String message) throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGO);
		// ECB takes no IV, so the cipher is initialised with the key alone.
		cipher.init(Cipher.DECRYPT_MODE, decKey);

		// Input is the Base64 form of AES/ECB ciphertext produced by encryptWithKey with the same
		// key.
		byte[] raw = BASE64Coder.decode(message.getBytes("UTF8"));
		byte[] stringBytes = cipher.doFinal(raw);

		return new String(stringBytes, "UTF8");
	}

	/**
	 * Outer layer of decryption; mirrors encryptWithPassphrase step for step and returns the Base64
	 * text that decryptWithKey expects.
	 */
	private static String decryptWithPassphrase(String passphrase, String message, byte[] iv) throws GeneralSecurityException, IOException {
		byte[] salt = new byte[8];
		MessageDigest md = MessageDigest.getInstance(MD_ALGO);
		md.update(passphrase.getBytes());

		byte[] digest = md.digest();
		System.arraycopy(digest, 0, salt, 0, 8);

		KeySpec ks = new PBEKeySpec(passphrase.toCharArray());
		SecretKeyFactory skf = SecretKeyFactory.getInstance(PBE_ALGO);
		SecretKey key = skf.generateSecret(ks);

		// The iteration count is the passphrase length, so "db.password" gives 11; it must match
		// the count encryptWithPassphrase used.
		AlgorithmParameterSpec aps = new PBEParameterSpec(salt, passphrase.length(), new IvParameterSpec(iv));
		// Base64 is decoded before deciphering, reversing the last step of encryptWithPassphrase.
		byte[] raw = BASE64Coder.decode(message.getBytes("UTF8"));
		Cipher cipher = Cipher.getInstance(PBE_ALGO);
		cipher.init(Cipher.DECRYPT_MODE, key, aps);

		byte[] output = cipher.doFinal(raw);

		return new String(output, "UTF8");
	}

	/**
	 * Returns Base64 text so that the passphrase layer gets ASCII input, which
	 * encryptWithPassphrase relies on.
	 */
	private static String encryptWithKey(Key encKey, String message) throws GeneralSecurityException, IOException {
		Cipher cipher = Cipher.getInstance(CIPHER_ALGO);
		cipher.init(Cipher.ENCRYPT_MODE, encKey);

		byte[] stringBytes = message.getBytes("UTF8");
		byte[] raw = cipher.doFinal(stringBytes);

		return new String(BASE64Coder.encode(raw), "UTF8");
	}

	private static String encryptWithPassphrase(String passphrase, String message, byte[] iv) throws GeneralSecurityException, IOException {
		byte[] salt = new byte[8];

		MessageDigest md = MessageDigest.getInstance(MD_ALGO);
		md.update(passphrase.getBytes());

		byte[] digest = md.digest();
		// The salt is the first 8 bytes of the SHA-256 digest of the passphrase, taken in the
		// platform default charset, so it is fixed for a given name. decryptWithPassphrase must
		// derive it the same way.
		System.arraycopy(digest, 0, salt, 0, 8);

		// The key spec holds only the passphrase characters; the salt and count reach the cipher
		// through the parameter spec below.
		KeySpec ks = new PBEKeySpec(passphrase.toCharArray());
		SecretKeyFactory skf = SecretKeyFactory.getInstance(PBE_ALGO);
		SecretKey key = skf.generateSecret(ks);

		// Salt, iteration count and IV all depend only on the passphrase and the key file, and the
		// inner ECB layer has no IV, so encrypting the same message under the same property name
		// always gives the same output.
		AlgorithmParameterSpec aps = new PBEParameterSpec(salt, passphrase.length(), new IvParameterSpec(iv));
		Cipher cipher = Cipher.getInstance(PBE_ALGO);

		cipher.init(Cipher.ENCRYPT_MODE, key, aps);

		// The message here is Base64 text from encryptWithKey, so it is ASCII and the default
		// charset agrees with the UTF-8 decoding in decryptWithPassphrase.
		byte[] output = cipher.doFinal(message.getBytes());

		return new String(BASE64Coder.encode(output), "UTF8");
	}

	/**
	 * <code>printUsage</code>
	 *
	 * @throws UsageException
	 */
	private static void printUsage() throws UsageException {
		System.out.println("usage: PkiUtils <option> <parameters>");
		System.out.println("\tPkiUtils d <keyfile> <property key name> <ciphertext>");
		System.out.println("\tPkiUtils e <keyfile> <property key name> <message>");
		System.out.println("\tPkiUtils k <keyfile>");
		System.out.println("\tPkiUtils p <keyfile> <input property file> <encryption list> <output property file>");
		System.out.println("\tPkiUtils q <keyfile> <input property file> <output property file>");
		// main catches this exception to stop processing without a stack trace.
		throw new PkiUtils.UsageException();
	}

	/**
	 * decrypt a property file
	 */
	private static void doDecryptProp(String keyfile, String inputPropFile, String outputPropFile) throws IOException, GeneralSecurityException {
		// Uses the key file given on the command line, not any KEY_FILE entry in the input file.
		KeyIv key = readKey(keyfile);
		Properties inputProperties = PropertiesUtils.loadPropertiesFile(inputPropFile);
		Properties outputProperties = decryptProperties(inputProperties, key);

		PropertiesUtils.savePropertiesFile(outputProperties, outputPropFile);
	}

	/**
	 * encrypt a property file
	 */
	private static void doEncryptProp(String keyfile, String inputPropFile, String encPropFile, String outputPropFile) throws IOException, GeneralSecurityException {
		KeyIv key = readKey(keyfile);
		Properties inputProperties = PropertiesUtils.loadPropertiesFile(inputPropFile);
		Properties outputProperties = null;

		// A null or blank list path falls back to encrypting every entry except KEY_FILE.
		if (encPropFile != null && !"".equals(encPropFile.trim())) {
			Properties encProp = PropertiesUtils.loadPropertiesFile(encPropFile);
			List encList = PropertiesUtils.getProperties(encProp, ENCRYPT_LIST_PROPERTY);

			outputProperties = encryptProperties(inputProperties, encList, key);
		} else {
			outputProperties = encryptProperties(inputProperties, key);
		}
		PropertiesUtils.savePropertiesFile(outputProperties, outputPropFile);
	}

	/**
	 * generate key
	 */
	private static void doGenKey(String keyfile) throws Exception {
		// The returned key pair is discarded; only the written file matters to the tool.
		generateKey(keyfile);
	}

	/**
	 * encrypt text
	 */
	private static void doEncryptText(String keyfile, String passphrase, String value) throws IOException, GeneralSecurityException {
		KeyIv encKey = readKey(keyfile);

		// The passphrase is the property name, so decryption must be given the same name.
		String text = encrypt(encKey, passphrase, value);

		System.out.println(text);
	}

	/**
	 * decrypt text
	 */
	private static void doDecryptText(String keyfile, String passphrase, String value) throws IOException, GeneralSecurityException {
		KeyIv decKey = readKey(keyfile);
		String text = decrypt(decKey, passphrase, value);

		System.out.println(text);
	}

	/**
	 * If input has ended, readLine returns null and trim throws NullPointerException; the other
	 * prompt helpers behave the same way.
	 */
	private static String getKeyfile(BufferedReader input) throws Exception { // encryption key path
		System.out.println();
		System.out.print("Please enter the key path: ");

		return input.readLine().trim();
	}

	private static String getPropKey(BufferedReader input) throws Exception {// property key to encrypt
		System.out.println();
		System.out.print("Please enter the property key name: ");
		return input.readLine().trim();
	}

	private static String getCiphertext(BufferedReader input) throws Exception { // property value to decrypt
		System.out.println();
		System.out.print("Please enter the ciphertext: ");
		return input.readLine().trim();
	}

	private static String getPlaintext(BufferedReader input) throws Exception { // property value to encrypt
		System.out.println();
		System.out.print("Please enter the plaintext: ");
		return input.readLine().trim();
	}

	private static String getInputProp(BufferedReader input) throws Exception {// input property file path
		System.out.println();
		System.out.print("Please enter the input properties: ");
		return input.readLine().trim();
	}

	private static String getOutputProp(BufferedReader input) throws Exception {// output property file path
		System.out.println();
		System.out.print("Please enter the output properties: ");
		return input.readLine().trim();
	}

	private static String getEncProp(BufferedReader input) throws Exception {// encryption list path
		System.out.println();
		System.out.print("Please enter the encryption list path (empty for all): ");
		return input.readLine().trim();
	}

	/**
	 * Static fields are set when the class is initialised, before any method runs, so this field's
	 * position at the end does not affect generateKey or readKey.
	 */
	private static final Logger logger = Logger.getLogger(PkiUtils.class);
}
