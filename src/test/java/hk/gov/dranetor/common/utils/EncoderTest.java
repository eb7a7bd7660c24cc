/*
 * Compares BASE64Coder with java.util.Base64 on random data of every length from 0 to 64, which
 * covers all three padding cases. It also checks that the EncoderUtils byte wrappers give the same
 * bytes in both directions. A fixed seed keeps the data the same on every run.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hk.gov.dranetor.common.utils.encoder.BASE64Coder;
import hk.gov.dranetor.common.utils.encoder.EncoderUtils;

import java.util.Base64;
import java.util.Random;

import org.junit.Test;

public class EncoderTest {

	@Test
	public void base64AgreesWithTheJdkAndRoundTrips() throws Exception {
		Random random = new Random(42);
		for (int length = 0; length <= 64; length++) {
			byte[] data = new byte[length];
			random.nextBytes(data);
			byte[] encoded = BASE64Coder.encode(data);
			assertEquals(Base64.getEncoder().encodeToString(data), new String(encoded, "US-ASCII"));
			assertArrayEquals(data, BASE64Coder.decode(encoded));
			assertArrayEquals(encoded, EncoderUtils.BASE64Encode(data));
			assertArrayEquals(data, EncoderUtils.BASE64Decode(encoded));
		}
		// CR and LF inside the input are skipped. Input whose length, without line breaks, is not
		// a multiple of 4, such as "QQ=", decodes to null.
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, BASE64Coder.decode("AAEC\r\n/w==".getBytes("US-ASCII")));
		assertNull(BASE64Coder.decode("QQ=".getBytes("US-ASCII")));
		assertEquals("aGVsbG8=", EncoderUtils.BASE64Encode("hello"));
		assertEquals("hello", EncoderUtils.BASE64Decode("aGVsbG8="));
		// The non-Base64 character after "TWFu" is ignored, so the result is "Man". Three
		// characters, "abc", give null.
		assertEquals("Man", EncoderUtils.BASE64Decode("TWFu\u00e9"));
		assertNull(EncoderUtils.BASE64Decode("abc"));
	}
}
