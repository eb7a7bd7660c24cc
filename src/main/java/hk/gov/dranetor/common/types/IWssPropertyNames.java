/*
 * Property key strings for WS-Security settings: authentication type, username token, timestamp
 * expiry, key store and private key access, digest and signature algorithms, token types and actor
 * lists. Each value is the literal key, so any lookup must use exactly this spelling. In most
 * constants the value is the name without the _PROPERTY suffix, but some differ.
 */
package hk.gov.dranetor.common.types;

public interface IWssPropertyNames {
	// <I> WS-Security Properties names
	public static final String AUTH_TYPE_PROPERTY = "AUTH_TYPE";
	public static final String WSS_ATTACHMENT_TRANSFORM_PROPERTY = "WSS_ATTACHMENT_TRANSFORM";
	public static final String WSS_SIGN_ATTACHMENT_PROPERTY = "WSS_SIGN_ATTACHMENT";
	public static final String JWSDP_LIB_PATH_PROPERTY = "JWSDP_LIB_PATH";
	public static final String WSS_ASSERTION_PROPERTY = "WSS_ASSERTION";
	public static final String WSS_USERNAME_PROPERTY = "WSS_USERNAME";
	public static final String WSS_PASSWORD_PROPERTY = "WSS_PASSWORD";
	/**
	 * The constant name and the value differ here: the key itself is WSS_TYPE.
	 */
	public static final String WSS_PASSWORD_TYPE_PROPERTY = "WSS_TYPE";
	public static final String WSS_CREATE_FLAG_PROPERTY = "WSS_CREATE_FLAG";
	public static final String WSS_NONCE_FLAG_PROPERTY = "WSS_NONCE_FLAG";
	public static final String WSS_SIGN_BODY_FLAG_PROPERTY = "WSS_SIGN_BODY_FLAG";
	public static final String WSS_KEY_STORE_FILE_NAME_PROPERTY = "WSS_KEY_STORE_FILE_NAME";
	public static final String WSS_KEY_STORE_PASSWORD_PROPERTY = "WSS_KEY_STORE_PASSWORD";
	public static final String WSS_KEY_STORE_TYPE_PROPERTY = "WSS_KEY_STORE_TYPE";
	public static final String WSS_PRIVATE_KEY_ALIAS_PROPERTY = "WSS_PRIVATE_KEY_ALIAS";
	public static final String WSS_PRIVATE_KEY_PASSWORD_PROPERTY = "WSS_PRIVATE_KEY_PASSWORD";
	public static final String WSU_EXPIRY_FLAG_PROPERTY = "WSU_EXPIRY_FLAG";
	public static final String WSU_EXPIRY_PERIOD_PROPERTY = "WSU_EXPIRY_PERIOD";
	/**
	 * The value WSS_KEY_STORE_PROVIDER does not match the constant's CERT wording.
	 */
	public static final String WSS_CERT_PROVIDER_PROPERTY = "WSS_KEY_STORE_PROVIDER";
	/**
	 * This is an alias of WSS_CERT_PROVIDER_PROPERTY, so both constants look up the same
	 * WSS_KEY_STORE_PROVIDER key.
	 */
	public static final String WSS_KEY_STORE_PROVIDER_PROPERTY = WSS_CERT_PROVIDER_PROPERTY;
	public static final String WSS_DIGEST_ALGORITHM_PROPERTY = "WSS_DIGEST_ALGORITHM";
	public static final String WSS_SIGNATURE_ALGORITHM_PROPERTY = "WSS_SIGNATURE_ALGORITHM";
    public static final String WSS_ACTOR_LIST_PROPERTY = "WSS_ACTOR_LIST";
    /**
     * This is a separate key from WSS_ACTOR_LIST, so the two actor lists are set apart.
     */
    public static final String XML_SIGNATURE_VERIFICATION_ACTOR_LIST_PROPERTY = "XML_SIGNATURE_VERIFICATION_ACTOR_LIST";
    public static final String WSS_TOKEN_PROPERTY = "WSS_TOKEN";
	public static final String WSS_VALUE_TYPE_PROPERTY = "WSS_VALUE_TYPE";
	public static final String WSS_ENCODING_TYPE_PROPERTY = "WSS_ENCODING_TYPE";
}
