/*
 * Pins down StringUtils and IDNUtils behaviour with small inputs: email, phone, address and
 * identifier checks, international domain encoding, string reshaping, escaping and stripping, path
 * checks, SHA-256 hashing and wide-character detection. Many cases feed null or empty input, which
 * most helpers here answer with an empty string, an empty array or false rather than an exception.
 */
package hk.gov.dranetor.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void validatesEmailAddressesIncludingInternationalDomains() throws Exception {
		assertTrue(StringUtils.isValidEMail("john.doe@example.com"));
		// A domain in Chinese characters is accepted. A missing dot, a doubled at sign, a doubled
		// dot or an over-long top-level label each fail.
		assertTrue(StringUtils.isValidEMail("info@\u4f8b\u5b50.hk"));
		assertFalse(StringUtils.isValidEMail("no-at-sign"));
		assertFalse(StringUtils.isValidEMail("a@b"));
		assertFalse(StringUtils.isValidEMail("a@@b.com"));
		assertFalse(StringUtils.isValidEMail("a@b..com"));
		assertFalse(StringUtils.isValidEMail("a@example.toolongtld"));
	}

	@Test
	public void encodesAndDecodesInternationalDomains() throws Exception {
		String ace = IDNUtils.encode("info@\u4f8b\u5b50.\u6d4b\u8bd5");
		// The domain after the at sign is converted to its ASCII-compatible form and back. encode
		// returns plain ASCII addresses, empty text and text with no at sign unchanged, while
		// decode gives null when there is no at sign.
		assertEquals("info@xn--fsqu00a.xn--0zwm56d", ace);
		assertEquals("info@\u4f8b\u5b50.\u6d4b\u8bd5", IDNUtils.decode(ace));
		assertEquals("a@b.com", IDNUtils.encode("a@b.com"));
		assertEquals("a@b.com", IDNUtils.decode("a@b.com"));
		assertEquals("", IDNUtils.encode(""));
		assertEquals("\u4f8b\u5b50", IDNUtils.encode("\u4f8b\u5b50"));
		assertNull(IDNUtils.decode("no-at-sign"));
	}

	@Test
	public void validatesPhonesAddressesAndIdentifiers() {
		// Valid phone numbers are 4 to 20 digits. Three digits, 21 digits or a leading plus sign
		// fail.
		assertTrue(StringUtils.isValidPhone("1234"));
		assertTrue(StringUtils.isValidPhone("12345678901234567890"));
		assertFalse(StringUtils.isValidPhone("123"));
		assertFalse(StringUtils.isValidPhone("123456789012345678901"));
		assertFalse(StringUtils.isValidPhone("+85212345678"));
		assertTrue(StringUtils.isValidBDAddress("Room 1, Block A"));
		// Double quotes and null make an address invalid. An identifier of only an underscore, or
		// one with a hyphen, is rejected.
		assertFalse(StringUtils.isValidBDAddress("say \"hi\""));
		assertFalse(StringUtils.isValidBDAddress(null));
		assertTrue(StringUtils.isValidDbIdentifier("user_name1"));
		assertFalse(StringUtils.isValidDbIdentifier("_"));
		assertFalse(StringUtils.isValidDbIdentifier("a-b"));
		assertTrue(StringUtils.isAllDigit("0123"));
		assertFalse(StringUtils.isAllDigit("12a"));
		assertFalse(StringUtils.isAllDigit(""));
		assertTrue(StringUtils.isAllLetterOrDigit("ab12"));
		assertFalse(StringUtils.isAllLetterOrDigit("ab 12"));
		assertFalse(StringUtils.isAllLetterOrDigit(null));
	}

	@Test
	public void reshapesStrings() {
		// Matches are replaced left to right without overlap, so "aaa" with "aa" becomes "ba". An
		// empty search string leaves the text unchanged, and null stays null.
		assertEquals("ba", StringUtils.replaceString("aaa", "aa", "b"));
		assertEquals("a.b.c", StringUtils.replaceString("a-b-c", "-", "."));
		assertEquals("abc", StringUtils.replaceString("abc", "", "x"));
		assertNull(StringUtils.replaceString(null, "a", "b"));
		// The three dots count toward the limit, so 8 characters cut to 5 give "ab...". Shorter
		// text is left alone.
		assertEquals("ab...", StringUtils.trimFieldStr("abcdefgh", 5));
		assertEquals("abc", StringUtils.trimFieldStr("abc", 5));
		assertEquals("007", StringUtils.leftPad("7", "0", 3));
		// The pad string is added once for each missing character. "7" is two short of length 3,
		// so "00" twice gives "00007". Null counts as empty and gets three pads.
		assertEquals("00007", StringUtils.leftPad("7", "00", 3));
		assertEquals("000", StringUtils.leftPad(null, "0", 3));
		// The separator follows every chunk, including the last short one, so "abcde" in twos
		// gives "ab|cd|e|". Null gives empty text.
		assertEquals("ab|cd|e|", StringUtils.wrapStr("abcde", "|", 2));
		assertEquals("", StringUtils.wrapStr(null, "|", 2));
		// Tokens are trimmed, and a blank one comes back as an empty string rather than being
		// dropped. Null input gives an empty array.
		assertArrayEquals(new String[] { "a", "", "b" }, StringUtils.tokenizedStringToStringArray("a, ,b", ","));
		assertArrayEquals(new String[0], StringUtils.tokenizedStringToStringArray(null, ","));
	}

	@Test
	public void escapesAndStrips() throws Exception {
		// A single quote first gets a backslash before it, and both are then written as %xx in
		// lower-case hex. Characters beyond one byte are written as %uXXXX. Null gives empty text.
		assertEquals("a%5c%27b", StringUtils.escape("a'b"));
		assertEquals("%u4e2d%0a", StringUtils.escape("\u4e2d\n"));
		assertEquals("", StringUtils.escape(null));
		assertEquals("a\\\"b\\n", StringUtils.escapeJavaScript("a\"b\n"));
		assertEquals("", StringUtils.escapeJavaScript((String) null));
		// Both backslash and slash separators are handled, and only the last name is kept.
		assertEquals("f.txt", StringUtils.stripPath("C:\\dir\\f.txt"));
		assertEquals("c.txt", StringUtils.stripPath("/a/b/c.txt"));
		assertEquals("12", StringUtils.stripNonNumeric("a1-b2"));
		assertEquals("a1b", StringUtils.stripNonAlphaNumeric("a-1_b"));
		// Angle brackets, single quotes and the semicolon are removed, and other characters stay.
		assertEquals("a href=x", StringUtils.stripUnsafeChars("<a href='x'>;"));
		assertEquals("ab", StringUtils.stripNonAlphabetic("a1_b"));
		assertEquals("a1_b", StringUtils.stripNonWord("a1_b!"));
		assertEquals("", StringUtils.strip(null, "x"));
		// A path containing "..", one not matching the pattern (such as one with upper case), or
		// null is rejected.
		assertTrue(StringUtils.checkPath("docs/a.txt", "[a-z/.]+"));
		assertFalse(StringUtils.checkPath("docs/../a.txt", "[a-z/.]+"));
		assertFalse(StringUtils.checkPath("Docs/a.txt", "[a-z/.]+"));
		assertFalse(StringUtils.checkPath(null, "[a-z/.]+"));
	}

	@Test
	public void hashesAndDetectsWideCharacters() throws Exception {
		// The expected value contains - and _, so the digest is returned as URL-safe Base64 with
		// padding.
		assertEquals("ungWv48Bz-pBQUDeXa4iI7ADYaOWF3qctBD_YfIAFa0=", StringUtils.sha256("abc"));
		assertFalse(StringUtils.hasChineseCharacter("abc"));
		// hasChineseCharacter is true for any non-ASCII character, so an accented e counts. The
		// SMS variant passes the pound sign and accented e but flags the backquote.
		assertTrue(StringUtils.hasChineseCharacter("caf\u00e9"));
		assertTrue(StringUtils.hasChineseCharacter("\u4e2d"));
		assertFalse(StringUtils.hasChineseCharacter(""));
		assertFalse(StringUtils.hasChineseCharacterForSMS("Hello @\u00a3\u00e9"));
		assertTrue(StringUtils.hasChineseCharacterForSMS("\u4e2d\u6587"));
		assertTrue(StringUtils.hasChineseCharacterForSMS("`"));
	}
}
