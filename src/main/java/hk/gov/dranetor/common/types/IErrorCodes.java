/*
 * Mostly five-digit string codes used as fault detail codes. ApplicationException uses
 * DEFAULT_SYSTEM_ERROR when it is built from another exception.
 */
package hk.gov.dranetor.common.types;

public interface IErrorCodes {
  public static final String DEFAULT_SYSTEM_ERROR = "00000";

  public static final String GEN_WARN_NO_TAG_FOUND = "00001";
  public static final String GEN_FATAL_NO_CONFIG_FOUND = "00010";
  public static final String GEN_WARN_DUPLICATE_TAG = "00011";
  public static final String GEN_WARN_MISS_MANDATORY_FIELD = "00012";
  public static final String GEN_WARN_INVALID_TYPE_FIELD = "00013";
  public static final String GEN_WARN_INVALID_ATTR_FIELD = "00014";

  public static final String GEN_ERROR_MISSING_PROPERTY = "00020";
  public static final String GEN_ERROR_INVALID_PROPERTY = "00021";
  public static final String GEN_WARN_XML_TAG_NOT_MATCH = "00030";

  public static final String GEN_NULL_SOAP_MESSAGE = "00031";
  public static final String GEN_NULL_SOAP_BODY = "00032";

  public static final String GEN_ERROR_RESULTSET_NOT_UNIQUE = "00040";

  /**
   * This is out of order by value: 00033 belongs with the 0003x codes above.
   */
  public static final String GEN_WARN_UNRECOGNIZED_SOAP_MSG = "00033";

  /**
   * It has the same value as GEN_WARN_INVALID_ATTR_FIELD, so a check for either code matches both.
   */
  public static final String GEN_WARN_MISMATCH_ATTR_LIST = "00014";

  public static final String WS_WARN_NO_SCOPES_HEADER_FOUND = "01004";
  /**
   * Unlike the others, this value is the constant's own name, not a numeric code.
   */
  public static final String WS_ERROR_INVALID_SCOPES_HEADER = "WS_ERROR_INVALID_SCOPES_HEADER";
}
