/*
 * Drives the PkiUtils and PkiUtilsTest programs through main, feeding stdin and capturing stdout
 * with run, and checks the files they write under the TemporaryFolder. The k option writes a key
 * file. The e and d options encrypt and decrypt one value given with a property name. The p option
 * encrypts a properties file and q decrypts one, and i runs a menu read from stdin. PkiUtils
 * encrypts only the properties listed in its list file, while PkiUtilsTest, given an empty list
 * argument, encrypts all of them.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the PkiUtils and PkiUtilsTest programs through their main methods, as a user types them.
 */
public class PkiUtilsProgramTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	interface Program {
		void main(String[] args) throws Exception;
	}

	/**
	 * System.out and System.in are JVM-wide, so both are restored in finally even when main
	 * throws. Output is decoded as UTF-8 to match the PrintStream that wrote it.
	 */
	static String run(Program program, String stdin, String... args) throws Exception {
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		System.setIn(new ByteArrayInputStream(stdin.getBytes("UTF-8")));
		try {
			program.main(args);
		} finally {
			System.setOut(out);
			System.setIn(in);
		}
		return buffer.toString("UTF-8");
	}

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	private Properties load(String name) throws Exception {
		return PropertiesUtils.loadPropertiesFile(path(name));
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void keyThenEncryptThenDecryptRoundTrips() throws Exception {
		String key = path("my.key");
		run(PkiUtils::main, "", "k", key);
		// The key file written by option k is 32 bytes long.
		assertEquals(32, new File(key).length());

		// The output is trimmed because the program ends the cipher text with a line break.
		String cipher = run(PkiUtils::main, "", "e", key, "db.password", "s3cret").trim();
		assertNotEquals("s3cret", cipher);
		assertEquals("s3cret", run(PkiUtils::main, "", "d", key, "db.password", cipher).trim());
	}

	@Test
	public void encryptsListedPropertiesThenDecryptsThem() throws Exception {
		String key = path("my.key");
		run(PkiUtils::main, "", "k", key);
		write("in.properties", "db.password=s3cret\ndb.user=scott\napi.key=abc\n");
		// Properties to encrypt are named under ENC_LIST.1, ENC_LIST.2 and so on, so the unlisted
		// db.user stays plain.
		write("enc.properties", "ENC_LIST.1=db.password\nENC_LIST.2=api.key\n");

		run(PkiUtils::main, "", "p", key, path("in.properties"), path("enc.properties"), path("enc-out.properties"));
		Properties encrypted = load("enc-out.properties");
		// Encrypted values start with ENCRYPT_PROPERTY_PREFIX, which sets them apart from plain
		// ones in the same file.
		assertTrue(encrypted.getProperty("db.password").startsWith(PkiUtils.ENCRYPT_PROPERTY_PREFIX));
		assertTrue(encrypted.getProperty("api.key").startsWith(PkiUtils.ENCRYPT_PROPERTY_PREFIX));
		assertEquals("scott", encrypted.getProperty("db.user"));

		run(PkiUtils::main, "", "q", key, path("enc-out.properties"), path("plain.properties"));
		Properties plain = load("plain.properties");
		assertEquals("s3cret", plain.getProperty("db.password"));
		assertEquals("abc", plain.getProperty("api.key"));
		assertEquals("scott", plain.getProperty("db.user"));
	}

	@Test
	public void interactiveMenuEncryptsAValue() throws Exception {
		String key = path("my.key");
		// Menu choice 1 followed by a path creates the key. Choice 2 reads the key path, the
		// property name and the plaintext, then prints the cipher text.
		run(PkiUtils::main, "1\n" + key + "\n", "i");
		assertTrue(new File(key).isFile());

		String screen = run(PkiUtils::main, "2\n" + key + "\nuser.name\nalice\n", "i");
		assertTrue(screen.contains("Please enter the plaintext: "));
		// The prompt ends without a newline, so the cipher text follows it on the last output
		// line.
		String[] lines = screen.trim().split("\n");
		String cipher = lines[lines.length - 1].substring("Please enter the plaintext: ".length()).trim();
		// Decrypting with readKey and the same property name gives the plaintext back, so the menu
		// and the API use the same key file and cipher format.
		assertEquals("alice", PkiUtils.decrypt(PkiUtils.readKey(key), "user.name", cipher));
	}

	@Test
	public void wrongArgumentCountPrintsUsage() throws Exception {
		// Option e with only a key prints the usage text, and so does running with no arguments.
		assertTrue(run(PkiUtils::main, "", "e", "only.key").startsWith("usage: PkiUtils <option> <parameters>"));
		assertTrue(run(PkiUtils::main, "").contains("PkiUtils k <keyfile>"));
	}

	@Test
	public void pkiUtilsTestProgramEncryptsAllPropertiesAndDecryptsThem() throws Exception {
		String key = path("other.key");
		run(PkiUtilsTest::main, "", "k", key);
		write("in.properties", "a=1\nb=2\n");

		// The empty third argument takes the place of a list file, and both a and b come out
		// encrypted.
		run(PkiUtilsTest::main, "", "p", key, path("in.properties"), "", path("enc.properties"));
		assertTrue(load("enc.properties").getProperty("a").startsWith(PkiUtils.ENCRYPT_PROPERTY_PREFIX));
		assertTrue(load("enc.properties").getProperty("b").startsWith(PkiUtils.ENCRYPT_PROPERTY_PREFIX));

		run(PkiUtilsTest::main, "", "q", key, path("enc.properties"), path("plain.properties"));
		assertEquals("1", load("plain.properties").getProperty("a"));
		// a file that names its KEY_FILE keeps that path plain, so loading it decrypts the rest
		write("keyed.properties", "KEY_FILE=" + key + "\nc=3\n");
		run(PkiUtilsTest::main, "", "p", key, path("keyed.properties"), "", path("keyed-enc.properties"));
		assertEquals("3", load("keyed-enc.properties").getProperty("c"));
		// PkiUtilsTest supports e and d too. Option q with only a key prints its own usage text.
		String cipher = run(PkiUtilsTest::main, "", "e", key, "b", "2").trim();
		assertEquals("2", run(PkiUtilsTest::main, "", "d", key, "b", cipher).trim());
		assertTrue(run(PkiUtilsTest::main, "", "q", key).startsWith("usage: PkiUtilsTest"));
	}
}
