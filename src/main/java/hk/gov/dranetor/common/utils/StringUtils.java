package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.utils.encoder.BASE64Coder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.StringEscapeUtils;

public class StringUtils {
	
	/**
	 * Length of UUID
	 */
	public static final int UUID_LENGTH = 26;
	
	/**
	 * GSM 7 Bits character set
	 */
	public static final String GSM_7BIT_CHARACTERS_REGEX = "^[A-Za-z0-9 \\r\\n@£¤$¥èéùìòÇØøÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ!\"#$%&'()*+,\\-./:;<=>?¡ÄÖÑÜ§¿äöñüà^{}\\\\\\[~\\]|€]*$";

	public static boolean isAllLetterOrDigit(String inStr) {
		if (isNullOrEmpty(inStr)) {
			return false;
		}
		char[] chars = inStr.toCharArray();
		for (int i = 0; i < chars.length; i ++) {
			if (!Character.isLetterOrDigit(chars[i])) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean isAllDigit(String inStr) {
		if (isNullOrEmpty(inStr)) {
			return false;
		}
		char[] chars = inStr.toCharArray();
		for (int i = 0; i < chars.length; i ++) {
			if (!Character.isDigit(chars[i])) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNull(String inStr) {
		return (inStr == null);
	}
	
	/**
	 * True for null as well, so isNullOrEmpty gives the same result as this method.
	 */
	public static boolean isEmpty(String inStr) {
		if (isNull(inStr)) {
			return true;
		}
	    return inStr.equals("");
	}

	public static boolean isNullOrEmpty(String inStr) {
		return isNull(inStr) || isEmpty(inStr);
	}
	
	public static String NullToEmpty(String inStr) {
		return isNull(inStr) ? "" : inStr;
	} 

	/**
	 * Plain, non-regex replacement of every occurrence, left to right, without overlap. For
	 * example, ("aaa", "aa", "b") gives "ba". The input is returned unchanged when oldStr is null
	 * or empty, or newStr is null.
	 */
	public static String replaceString(String inStr, String oldStr, String newStr) {
		String tmpStr = inStr;
		String outStr = "";
		// Computed before the null checks, so it must tolerate a null oldStr.
		int oldStrLen = (oldStr == null) ? 0 : oldStr.length();
		int idx = -1;
	
		if (inStr == null) return null;
		if (oldStr == null || oldStr.equalsIgnoreCase("")) return inStr;
		if (newStr == null) return inStr;
		
		while ((idx = tmpStr.indexOf(oldStr)) >= 0){
			outStr += tmpStr.substring(0, idx) + newStr;
			tmpStr = tmpStr.substring(idx + oldStrLen);
		}
		outStr += tmpStr;
		return outStr;
	}

	/**
	 * Returns true for any character outside the GSM 7-bit set, not only Chinese, e.g. a backtick.
	 */
	public static boolean hasChineseCharacterForSMS(String inStr) {
		if (isNullOrEmpty(inStr)) {
			return false;
		}
		Pattern p = Pattern.compile(GSM_7BIT_CHARACTERS_REGEX);
		Matcher m = p.matcher(inStr);
		if(m.find() == false)
			return true;
		else 
			return false;
		
	}

	public static boolean hasChineseCharacter(String inStr) {
		if (isNullOrEmpty(inStr)) {
			return false;
		}
		char[] chars = inStr.toCharArray();
		for (int i = 0; i < chars.length; i ++) {
			// Only chars above 128 count, so char 128 itself does not; 'é' (233) does.
			if (chars[i] > 128) {
				return true;
			}
		}
		return false;
	}

	public static boolean isWholeEmpty(String s){
		return (s == null || s.trim().equals(""));
	}
	
	/**
	 * validate the uuid and return boolean result
	 */
	public static boolean isValidUuid(String uuid) {
		// Only the length is checked. uuid must not be null.
		if((uuid.length() != UUID_LENGTH))
			return false;
		
		return true;
	}

	private static final Pattern EMAIL_PATTERN = Pattern.compile(
		"^(" +
		"(\\\"([\\x01-\\x08\\x0b\\x0c\\x0e-\\x1f\\x20\\x21\\x23-\\x5b\\x5d-\\x7f]|\\\\[\\x01-\\x09\\x0b\\x0c\\x0e-\\x7f]){1,64}\\\")|" +
		"([A-Za-z0-9\\_\\!\\#\\$\\%\\&\\'\\*\\+\\-\\~\\/\\=\\?\\^\\`\\|\\{\\}]+(\\.[A-Za-z0-9\\_\\!\\#\\$\\%\\&\\'\\*\\+\\-\\~\\/\\=\\?\\^\\`\\|\\{\\}]+)*)" +
		")" +
		"\\@" +
		"(([a-zA-Z0-9]([a-zA-Z0-9_\\-])*[a-zA-Z0-9]|[a-zA-Z0-9])\\.)" +
		"(([a-zA-Z0-9]([a-zA-Z0-9_\\-])*[a-zA-Z0-9]|[a-zA-Z0-9])\\.)*" +
		"([a-zA-Z0-9]{2,6})$");
	
/**
 * validate the email by regular expression:  
 * pattern parts
 */
	public static boolean isValidEMail(String inStr) {

		String encodedAddr;
		try {
			// A strict parse failure rejects the address. The parsed object itself is not used.
			new InternetAddress(inStr, true);
			encodedAddr = "";
		} catch (Exception e) {
			return false;
		}

		try {
			encodedAddr = IDNUtils.encode(inStr);
		}
		catch (Exception ex) {
			return false;
		}

		Matcher m = EMAIL_PATTERN.matcher(encodedAddr);
		if(m.find() == false)
			return false;
		
		// lastIndexOf is used because a quoted local part may itself contain '@'.
		int lastAtPos = encodedAddr.lastIndexOf("@");
		String localPart = encodedAddr.substring(0, lastAtPos);
		String domain = encodedAddr.substring(lastAtPos + 1, encodedAddr.length());
			
		// Limits of 256 overall, 64 for the local part and 255 for the domain are applied to the
		// encoded form, after the pattern check.
		if (encodedAddr.length() > 256) {
			return false;
		}

		if (localPart.length() > 64) {
			return false;
		}

		if (domain.length() > 255) {
			return false;
		}
		
		return true;

	}

	/**
	 * verify the phone number consists of 4 to 20 digits only
	 */
	public static boolean isValidPhone(String str) {
		
		// str must not be null. Only ASCII digits are allowed, 4 to 20 of them, so "+85212345678"
		// fails.
		int len = str.length();
		if((len > 20) || (len < 4)){
			return false;
		}
		
		for(int i = 0; i < len; i++) {
			char ch = str.charAt(i);		
			if(ch < '0' || ch > '9'){
				return false;
			}			
		}
		
		return true;
	}

	/**
	 * verify the address contains no double quotes
	 */
	public static boolean isValidBDAddress(String str) {
		if (str == null) return false;
		// The leading part already accepts '@' and '.', so any string without a double quote
		// matches.
		return str.matches("[^\"]*(@[^\".]{1,31})?");
	}
	
	/**
	 * trim string to indicated length
	 */
	public static String trimFieldStr(String inStr, int length) {
		if (isNullOrEmpty(inStr)) {
			return inStr;
		}
		if (inStr.length() > length) {
			// The result has exactly length chars, with "..." included, and length must be at
			// least 3. For example, ("abcdefgh", 5) gives "ab...".
			return inStr.substring(0, length - 3) + "...";			
		}
		return inStr;
	}
	
	public static String leftPad(String inStr, String padStr, int length) {
		String result = inStr;
		if (inStr == null) {
			result = "";
		}
		// padStr is added once per missing char, so a longer padStr overshoots: ("7", "00", 3)
		// gives "00007".
		for (int len = result.length(); len < length; len ++) {
			result = padStr + result;
		}
		return result;
	}

	public static String wrapStr(String inStr, String wrapText, int length) {
		if (inStr == null) {
			return "";
		}
		String result = "";
		int i = 0;
		
		// wrapText follows every chunk, including the last. ("abcde", "|", 2) gives "ab|cd|e|".
		// length must be positive; with 0 the loop never ends.
		for (i = 0; i < inStr.length(); i += length) {
			if (i  + length > inStr.length()) {
				result += inStr.substring(i, inStr.length())+ wrapText;
			}
			else {
				result += inStr.substring(i, i  + length) + wrapText;
			}
		}
		return result;
	}

	@Deprecated
	public static String formatId (String inStr) {
		if (isNullOrEmpty(inStr)) {
			return inStr;
		}
		// Splits after 8 and 14 chars; a 17-char id gives parts of 8, 6 and 3.
		if (inStr.length() >= 17) {
			return inStr.substring(0,8) + "-\n" + inStr.substring(8, 14) + "-\n" + inStr.substring(14, inStr.length());
		}
		return inStr;
	}

	public static String[] tokenizedStringToStringArray(String tokenizedString, String delimiter) {
		if (tokenizedString == null) {
			return new String[0];
		}
		
		StringTokenizer st = new StringTokenizer(tokenizedString, delimiter);
		Vector<String> tokenVector = new Vector<String>();
		
		String [] tokenArray = null;
		
		
		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			if (token.length() > 0) {
				tokenVector.add(token);
			}
		}
		
		tokenArray = new String[tokenVector.size()];
		
		if (tokenArray.length > 0) {

			for (int i=0; i < tokenVector.size(); i++) {
				// Tokens are trimmed after collection, so a blank token stays as "". ("a, ,b",
				// ",") gives ["a", "", "b"].
				tokenArray[i] = tokenVector.elementAt(i).trim();
			}
			
		}
		return tokenArray;
	}
	
	/**
	 * Escapes a String so that it has no role in JavaScript script tag context.
	 */
	public static String escapeJavaScript(String in){
		if (in == null) {
			return "";
		}
		return org.apache.commons.lang.StringEscapeUtils.escapeJavaScript(in);
	}

	/**
	 * Escapes a String so that it has no role in JavaScript script tag context.
	 */
	public static String escapeJavaScript(Object in) throws ClassCastException{
		if (in == null) {
			return "";
		}
		return org.apache.commons.lang.StringEscapeUtils.escapeJavaScript((String) in);
	}

	/**
	 * Encode a String so that it can be injected in URL query string
	 */
	public static String encodeURL(String in) throws UnsupportedEncodingException {
		if (in == null) {
			return "";
		}
		return java.net.URLEncoder.encode(in, "UTF-8");
	}

	/**
	 * Encode a String so that it can be injected in URL query string
	 */
	public static String encodeURL(Object in) throws UnsupportedEncodingException, ClassCastException {
		if (in == null) {
			return "";
		}
		return java.net.URLEncoder.encode((String) in, "UTF-8");
	}

	/**
	 * Strip the directory portion of the path, if any.
	 * Return the last component of the path.
	 */
	public static String stripPath(String fullPath){
		if (fullPath == null) {
			return "";
		}
		// The greedy match removes everything up to the last slash or backslash. "C:\\dir\\f.txt"
		// gives "f.txt".
		return fullPath.replaceFirst(".*[\\\\/]", "");
	}

	/**
	 * Remove all characters matched by the regular expression.
	 */
	public static String strip(String in, String pattern){
		if (in == null) {
			return "";
		}
		return in.replaceAll(pattern, "");
	}

	/**
	 * Remove non-numeric characters.
	 */
	public static String stripNonNumeric(String in){
		return strip(in, "\\D+");
	}

	/**
	 * Remove non-alphanumeric characters
	 */
	public static String stripNonAlphaNumeric(String in) {
		return strip(in, "[^a-zA-Z0-9]");
	}

	/**
	 * Remove characters which may be dangerous when injected into html.
	 */
	public static String stripUnsafeChars(String in){
		return strip(in, "[<>\"';]");
	}

	/**
	 * Remove non-alphabetic characters
	 */
	public static String stripNonAlphabetic(String in){
		return strip(in, "[^a-zA-Z]");
	}

	/**
	 * Remove non-word characters
	 */
	public static String stripNonWord(String in){
		return strip(in, "[^a-zA-Z0-9_]");
	}


	/**
	 * Make a String safe for writing into log files.
	 * Mainly to prevent "log forgeing", whereby the attacker includes
	 * CR and LF in his input and causes fake entries
	 */
	public static String escapeLog(String in){
		// Unlike the other helpers here, null stays null.
		return in == null ? null : in.replace('\r', '_').replace('\n', '_');
	}

	/**
	 * Match an Object against a String
	 */
	public static String match(Object in, String matchString){
		if (matchString == null){
			return "";
		}
		
		// Matches only when in is a String with equal content.
		return matchString.equals(in) ? matchString : "";
	}

	/**
	 * Verify that the String matches a pattern and does not contain ".." if it is a path
	 */
	public static boolean checkPath(String path, String pattern){
		if (path == null || pattern == null) {
			return false;
		}
		
		// pattern must match the whole path. Any "..", even inside a name such as "a..b", rejects
		// it.
		return path.matches(pattern) && !path.matches(".*\\.\\..*");
	}
	
	public static String sha256(String in) throws NoSuchAlgorithmException, UnsupportedEncodingException {
	 
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(in.getBytes("UTF-8")); 

		byte[] aMessageDigest = md.digest();
		String outEncoded = new String(BASE64Coder.encode(aMessageDigest), "ISO-8859-1");
		// Swaps '+' and '/' for '-' and '_' so the digest text contains no '+' or '/'.
		return outEncoded.replace('+', '-').replace('/', '_');
	
	}
	
	@Deprecated
	public static String replaceSpecificString(String inStr) {
		if (inStr == null) return null;
		// '&' must go first, or the entities added below would be escaped again.
		inStr = replaceString(inStr, "&", "&amp;");
		inStr = replaceString(inStr, "<", "&lt;");
		inStr = replaceString(inStr, ">", "&gt;");
		inStr = replaceString(inStr, "\"", "&quot;");
		return inStr;
	}	
	
	public static boolean isValidDbIdentifier(String str) {
		// Underscores are dropped before the check, so "_" alone gives "" and fails. str must not
		// be null.
		String tmp = str.replaceAll("_", "");
		return isAllLetterOrDigit(tmp);
	}	

	@Deprecated
	public static String replaceQuoteString(String inStr) {
		if (inStr == null) return null;
		// Backslashes go first, so those added for quotes are not doubled.
		inStr = replaceString(inStr, "\\", "\\\\");
		inStr = replaceString(inStr, "\'", "\\\'");
		inStr = replaceString(inStr, "\"", "\\\"");
		return inStr;
	}
	
	/**
	 * escape the Javascript special character
	 * note: escape type is: "%" + hex string, like Javascript escape function
	 *       escape type is: "%u" + hex string for double byte character
	 */
	@Deprecated
	public static String escape(String inStr) {
		if (null == inStr) return "";
		String src;
		
			// Quotes are backslash-escaped first, then the backslash is hex-encoded: "a'b" gives
			// "a%5c%27b".
			src = replaceQuoteString(inStr);
		StringBuffer tmp = new StringBuffer();
		tmp.ensureCapacity(src.length() * 6);
		int i;
		for (i = 0; i < src.length(); i++) {
			char j = src.charAt(i);
			// Only ASCII letters and digits are kept as they are, as in Javascript escape.
			if ((j < 128 && (Character.isDigit(j) || Character.isLowerCase(j)
												 || Character.isUpperCase(j)))
												 || '\u0086' == j)
				tmp.append(j);
			else if (j < 256) {
				tmp.append("%");
				// Pads to two hex digits, e.g. '\n' gives "%0a".
				if (j < 16)
					tmp.append("0");
				tmp.append(Integer.toString(j, 16));
			}
			else {
				// Chars from 256 up are written as "%u" plus unpadded hex, e.g. U+4E2D gives
				// "%u4e2d".
				tmp.append("%u");
				tmp.append(Integer.toString(j, 16));
			}
		}
		return tmp.toString();
	}	

	public static boolean equals(String s1, String s2) {
		if (s1 == null) {
			// Two nulls count as equal.
			return s1 == s2;
		} else {
			return s1.equals(s2);
		}
	}

}
