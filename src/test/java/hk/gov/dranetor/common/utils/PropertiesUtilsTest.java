/*
 * Exercises PropertiesUtils in three ways: loading a properties file whose encrypted values are
 * decrypted with a key file named inside that same file, looking up mandatory properties, and
 * merging, listing and converting Properties objects. Each test builds its inputs in memory or in
 * a JUnit temporary folder, so no test depends on another or on files outside the run.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import hk.gov.dranetor.common.exception.MissingPropertyException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesUtilsTest {

	/**
	 * The rule makes a fresh folder for each test and removes it afterwards, so the key and
	 * properties files written below never collide between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsDecryptedValuesFromAFileThatNamesItsKeyFile() throws Exception {
		File key = tmp.newFile("app.key");
		PkiUtils.KeyIv keyIv = PkiUtils.generateKey(key.getPath());
		Properties plain = new Properties();
		plain.setProperty("db.password", "s3cret");
		Properties encrypted = PkiUtils.encryptProperties(plain, keyIv);
		// The key file path is stored unencrypted in the same file, so loadPropertiesFile can find
		// the key without being told. db.user is added after encryption to show that plain and
		// encrypted values can sit side by side.
		encrypted.setProperty(PkiUtils.KEY_FILE_PROPERTY, key.getPath());
		encrypted.setProperty("db.user", "scott");
		File file = new File(tmp.getRoot(), "app.properties");
		PropertiesUtils.savePropertiesFile(encrypted, file.getPath());

		Properties loaded = PropertiesUtils.loadPropertiesFile(file.getPath());
		assertEquals("s3cret", loaded.getProperty("db.password"));
		assertEquals("scott", loaded.getProperty("db.user"));
		assertEquals("s3cret", PropertiesUtils.loadPropertiesURL(file.toURI().toString()).getProperty("db.password"));
	}

	@Test
	public void mandatoryPropertyMissingThrows() throws Exception {
		Properties properties = new Properties();
		// An empty value still counts as present, so only a key that is missing altogether makes
		// getMandatoryProperty throw.
		properties.setProperty("present", "");
		assertEquals("", PropertiesUtils.getMandatoryProperty(properties, "present"));
		try {
			PropertiesUtils.getMandatoryProperty(properties, "absent");
			fail();
		} catch (MissingPropertyException e) {
			assertEquals("absent", e.getPropertyName());
		}
	}

	@Test
	public void combinesListsAndConvertsProperties() throws Exception {
		Properties base = new Properties();
		base.setProperty("ENC_LIST.2", "b");
		base.setProperty("ENC_LIST.1", "a");
		base.setProperty("ENC_LIST2", "not listed");
		Properties overriding = new Properties();
		overriding.setProperty("ENC_LIST.2", "c");
		// Combining leaves the base untouched and the overriding value wins for ENC_LIST.2. A null
		// override returns the very same base object.
		Properties combined = PropertiesUtils.combineProperties(base, overriding);
		assertEquals("b", base.getProperty("ENC_LIST.2"));
		assertSame(base, PropertiesUtils.combineProperties(base, null));

		List<String> keys = new ArrayList<String>();
		// Only keys of the form prefix, dot, suffix are listed, so ENC_LIST2 is left out. Values
		// come back in key order (.1 then .2) even though .2 was set first, and the keys list is
		// filled in that same order.
		assertEquals(Arrays.asList("a", "c"), PropertiesUtils.getPropertiesEx(combined, "ENC_LIST", keys));
		assertEquals(Arrays.asList("ENC_LIST.1", "ENC_LIST.2"), keys);
		assertEquals(Arrays.asList("a", "b"), PropertiesUtils.getProperties(base, "ENC_LIST"));

		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("n", 5);
		// Null values are dropped, so the converted set holds only n, with 5 stored as the string
		// "5".
		map.put("skipped", null);
		Properties converted = PropertiesUtils.convertToProperties(map);
		assertEquals("5", converted.getProperty("n"));
		assertEquals(1, converted.size());
	}
}
