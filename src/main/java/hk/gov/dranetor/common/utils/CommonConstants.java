/*
 * Defines shared string constants for punctuation characters, plus an empty byte array and a
 * header element name, all static so callers need no instance.
 */
package hk.gov.dranetor.common.utils;

/**
 * This class defines common constants.
 */
public class CommonConstants {

	public static final String AMPERSAND_STRING = "&";

	public static final String AT_SIGN_STRING = "@";

	/**
	 * The escaped literal holds a single backslash character.
	 */
	public static final String BACKSLASH_STRING = "\\";

	public static final String COLON_STRING = ":";

	public static final String COMMA_STRING = ",";

	public static final String EMPTY_STRING = "";

	public static final String HASH_STRING = "#";

	public static final String HYPHEN_STRING = "-";

	/**
	 * Has the same value as HYPHEN_STRING, so either name gives equal strings.
	 */
	public static final String MINUS_STRING = "-";

	public static final String PERIOD_STRING = ".";

	public static final String PLUS_STRING = "+";
	
	public static final String PERCENT_STRING = "%";

	public static final String SEMICOLON_STRING = ";";

	public static final String SLASH_STRING = "/";

	public static final String SPACE_STRING = " ";

	public static final String TILDE_STRING = "~";
	
	public static final String UNDERSCORE_STRING = "_";
	
	/**
	 * One zero-length array is shared by all callers; having no elements, it cannot be changed
	 * through its contents.
	 */
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

	public static final String ELEM_HEADER = "Header";

}
