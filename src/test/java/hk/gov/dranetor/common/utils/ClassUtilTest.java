/*
 * Tests ClassUtil's value conversions, null and property checks, serialisation, map printing and
 * checksum. assertCode runs a call that must throw ApplicationException, then checks that the
 * message is the expected error code and that getPara holds the offending value.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.types.IErrorCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class ClassUtilTest {

	/**
	 * AssertionError from fail() is not an Exception, so it passes through. Any other checked or
	 * runtime exception is wrapped so the test fails with the cause attached.
	 */
	static void assertCode(String code, Object[] para, ThrowingRunnable call) {
		try {
			call.run();
			fail();
		} catch (ApplicationException e) {
			assertEquals(code, e.getMessage());
			assertArrayEquals(para, e.getPara());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Needed because Runnable cannot throw checked exceptions and the calls under test declare
	 * them.
	 */
	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	public void convertsValues() throws Exception {
		// The String overload trims the text and treats "true" and "yes" as true and "n" as false.
		assertTrue(ClassUtil.getBoolean(" true ", false, true));
		assertFalse(ClassUtil.getBoolean("n", true, true));
		assertTrue(ClassUtil.getBoolean("yes", true, true));
		// The Object overload accepts "Y" and Boolean.TRUE but returns false for "yes", so it does
		// not accept the same words as the String overload.
		assertTrue(ClassUtil.getBoolean((Object) "Y", false));
		assertFalse(ClassUtil.getBoolean((Object) "yes", true));
		assertTrue(ClassUtil.getBoolean((Object) Boolean.TRUE, false));
		assertTrue(ClassUtil.getBoolean((Object) Integer.valueOf(0), true));
		// A null value gives the default, 5. Whitespace is trimmed, and non-numeric text throws
		// NumberFormatException, not ApplicationException.
		assertEquals(5, ClassUtil.getInt(null, 5, true));
		assertEquals(7, ClassUtil.getInt(" 7 ", 5, true));
		try {
			ClassUtil.getInt("x", 5, true);
			fail();
		} catch (NumberFormatException expected) {
		}

		// getInteger returns null for null. A non-numeric string, or a Long, raises code 00013
		// with that value as its single para, and getLong rejects an Integer the same way, so
		// neither method widens or narrows.
		assertEquals(Integer.valueOf(12), ClassUtil.getInteger("12"));
		assertNull(ClassUtil.getInteger(null));
		assertCode("00013", new Object[] { "x" }, () -> ClassUtil.getInteger("x"));
		assertCode("00013", new Object[] { 5L }, () -> ClassUtil.getInteger(5L));
		assertEquals(Long.valueOf(5), ClassUtil.getLong("5"));
		assertCode("00013", new Object[] { 5 }, () -> ClassUtil.getLong(5));
	}

	@Test
	public void checksFieldsAndProperties() throws Exception {
		// Checks whether the value is among the constants declared on the class, here the error
		// code constants.
		assertTrue(ClassUtil.isInField(IErrorCodes.class, "00012"));
		assertFalse(ClassUtil.isInField(IErrorCodes.class, "99999"));
		// A null array passes, and an element that is only whitespace raises 00020 with that
		// element as para.
		ClassUtil.checkNull(new String[] { "a", "b" });
		ClassUtil.checkNull(null);
		assertCode("00020", new Object[] { " " }, () -> ClassUtil.checkNull(new String[] { "a", " " }));
		Properties props = new Properties();
		// An empty value is returned unchanged. Only a missing key raises 00020, with the key as
		// para.
		props.setProperty("empty", "");
		assertEquals("", ClassUtil.safeGetProperty(props, "empty"));
		assertCode("00020", new Object[] { "absent" }, () -> ClassUtil.safeGetProperty(props, "absent"));
	}

	@Test
	public void serializesAndCopiesObjects() throws Exception {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("list", new ArrayList<String>(Arrays.asList("a", "b")));
		// The copy equals the original, but its nested list is a different object, so the copy is
		// deep and not shallow.
		Object copy = ClassUtil.deepCopy(map);
		assertEquals(map, copy);
		assertNotSame(map.get("list"), ((Map) copy).get("list"));
		assertEquals(map, ClassUtil.deserialize(ClassUtil.serialize(map)));
		try {
			// Three bytes are not a Java serialisation stream, and the failure is reported as
			// ApplicationException.
			ClassUtil.deserialize(new byte[] { 1, 2, 3 });
			fail();
		} catch (ApplicationException expected) {
		}
	}

	@Test
	public void printsMapsAndSums() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("a", 1);
		// A 60-character value is cut to 50 characters followed by " ...". A null value prints as
		// null, and both an empty map and a null map print as "{}".
		map.put("long", new String(new char[60]).replace('\0', 'x'));
		map.put("none", null);
		assertEquals("{a=1, long=" + new String(new char[50]).replace('\0', 'x') + " ..., none=null}", ClassUtil.mapToString(map));
		assertEquals("{}", ClassUtil.mapToString(new HashMap<String, Object>()));
		assertEquals("{}", ClassUtil.mapToString(null));
		// Bytes are summed unsigned: 1 + 0xFF = 1 + 255 = 256, where a signed sum would give 0.
		assertEquals(256, ClassUtil.checksum(new byte[] { 1, (byte) 0xFF }));
	}
}
