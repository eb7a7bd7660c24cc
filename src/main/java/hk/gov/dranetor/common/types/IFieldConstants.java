/*
 * String keys for a fault's indicator, code and string, and for its detail category and detail
 * description.
 */
package hk.gov.dranetor.common.types;

public interface IFieldConstants {
	public static final String FAULT_IND_COL = "faultInd";
	public static final String FAULT_CODE_COL = "faultCode";
	public static final String FAULT_STRING_COL = "faultString";
	public static final String DETAIL_CATEGORY_COL = "detailCategory";
	public static final String DETAIL_DESCRIPTION_COL = "detailDescription";
}
