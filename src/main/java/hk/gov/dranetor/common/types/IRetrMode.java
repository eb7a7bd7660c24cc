/*
 * Four mode values that select all of a SOAP message, or only its body, envelope or header.
 */
package hk.gov.dranetor.common.types;

public interface IRetrMode {
	public static final String PART_ALL = "PART_ALL";
	public static final String PART_BODY_ONLY = "PART_BODY_ONLY";
	public static final String PART_ENV_ONLY = "PART_ENV_ONLY";
	public static final String PART_HDR_ONLY = "PART_HDR_ONLY";
}
