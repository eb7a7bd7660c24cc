/*
 * Names of the five fault detail fields; they match the element names of the ScopesFault JAXB
 * class.
 */
package hk.gov.dranetor.common.types;

public interface IFaultFields {
  public static final String DETAIL_TIMESTAMP = "timestamp";
  public static final String DETAIL_ORIGINATOR = "originator";
  public static final String DETAIL_CATEGORY = "category";
  public static final String DETAIL_CODE = "code";
  public static final String DETAIL_DESCRIPTION = "description";
}
