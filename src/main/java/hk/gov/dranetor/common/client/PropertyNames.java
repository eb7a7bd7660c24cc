/*
 * Holds the string keys that client code looks up in a Properties object, a few fixed values those
 * keys may take, and two default timeouts. The class has no state and no methods.
 * RestfulGenericClientBase reads several of these keys from its configuration: the retry and
 * load-balance keys, the interval keys, the proximity file key, the default application key and
 * the per-endpoint application suffix. The keys are matched by their string values, not by the
 * constant names.
 */
package hk.gov.dranetor.common.client;

public class PropertyNames
{
  /**
   * Evaluates to 5000; DEFAULT_TIMEOUT evaluates to 60000. RestfulGenericClientBase declares its
   * own constants with the same values, so changing these two does not change that class.
   */
  public static final int DEFAULT_CONNECTION_TIMEOUT = 5*1000;
  public static final int DEFAULT_TIMEOUT = 60*1000;

  public static final String SOAP_CONNECTION_IMPLEMENTATION_PROPERTY = "SOAP_CONNECTION_IMPLEMENTATION";
  /**
   * The default is a fully qualified class name held as a plain string, which the compiler does
   * not check, so moving or renaming that class means editing this string as well.
   */
  public static final String DEFAULT_SOAP_CONNECTION_IMPLEMENTATION = "hk.gov.dranetor.common.utils.DefaultSOAPConnection";

  public static final String C14N_SOAP_MSG_FLAG_PROPERTY = "C14N_SOAP_MSG_FLAG";
  public static final String STR_TRANSFORM_FLAG_PROPERTY = "STR_TRANSFORM_FLAG";

  public static final String WSS_KEY_IDENTIFIER_TYPE_PROPERTY = "WSS_KEY_IDENTIFIER_TYPE";
  public static final String WSS_ENC_KEY_IDENTIFIER_TYPE_PROPERTY = "WSS_ENC_KEY_IDENTIFIER_TYPE";
  public static final String WSS_ENC_ALGORITHM_PROPERTY = "WSS_ENC_ALGORITHM";

  /**
   * These four constants hold their own names as their string values, unlike the *_PROPERTY keys
   * around them, whose values drop the suffix.
   */
  public final static String BST_DIRECT_REFERENCE = "BST_DIRECT_REFERENCE";
  public final static String ISSUER_SERIAL = "ISSUER_SERIAL";
  public static final String X509_KEY_IDENTIFIER = "X509_KEY_IDENTIFIER";
  public final static String SKI_KEY_IDENTIFIER = "SKI_KEY_IDENTIFIER";

  /**
   * RestfulGenericClientBase.init reads this flag first. It reads LOAD_BALANCE, RETRY_COUNT,
   * RESTART_INTERVAL and SLEEP_INTERVAL only when the flag is true, so those keys have no effect
   * there otherwise.
   */
  public static final String RETRY_ON_EXCEPTION_FLAG_PROPERTY = "RETRY_ON_EXCEPTION_FLAG";
  /**
   * init logs a negative RETRY_COUNT, RESTART_INTERVAL or SLEEP_INTERVAL as invalid and keeps the
   * default. RESTART_INTERVAL is compared with differences of System.currentTimeMillis, so it
   * counts milliseconds.
   */
  public static final String RETRY_COUNT_PROPERTY = "RETRY_COUNT";
  public static final String SLEEP_INTERVAL_PROPERTY = "SLEEP_INTERVAL";
  public static final String RESTART_INTERVAL_PROPERTY = "RESTART_INTERVAL";
  public static final String LOAD_BALANCE_PROPERTY = "LOAD_BALANCE";
  public static final String MAX_BODY_SIZE_PROPERTY = "MAX_BODY_SIZE";
  public static final String FILE_LOGGING_PROPERTY = "FILE_LOGGING";
  public static final String FILE_LOGGING_PATH_PROPERTY = "FILE_LOGGING_PATH";
  public static final String AUTH_TYPE_PROPERTY = "AUTH_TYPE";

  /**
   * The string values drop the AUTH_ prefix, so a configuration must give, for example,
   * WSS_USERNAME_PASSWORD rather than AUTH_WSS_USERNAME_PASSWORD.
   */
  public static final String AUTH_HTTP_USERNAME_PASSWORD = "HTTP_USERNAME_PASSWORD";
  public static final String AUTH_WSS_USERNAME_PASSWORD = "WSS_USERNAME_PASSWORD";
  public static final String AUTH_WSS_X509_CERTIFICATE = "WSS_X509_CERTIFICATE";
  public static final String AUTH_WSS_BINARY_TOKEN = "WSS_BINARY_TOKEN";
  public static final String AUTH_WSS_SAML_ASSERTION = "WSS_SAML_ASSERTION";
  public static final String AUTH_SSL_CLIENT_X509_CERTIFICATE = "SSL_CLIENT_X509_CERTIFICATE";

  public static final String HTTP_USERNAME_PROPERTY = "HTTP_USERNAME";
  public static final String HTTP_PASSWORD_PROPERTY = "HTTP_PASSWORD";

  public static final String WSS_USERNAME_PROPERTY = "WSS_USERNAME";
  public static final String WSS_PASSWORD_PROPERTY = "WSS_PASSWORD";
  /**
   * The key text is WSS_TYPE, not WSS_PASSWORD_TYPE, so a properties file must use the shorter
   * name.
   */
  public static final String WSS_PASSWORD_TYPE_PROPERTY = "WSS_TYPE";

  public static final String WSS_KEY_STORE_FILE_NAME_PROPERTY = "WSS_KEY_STORE_FILE_NAME";
  public static final String WSS_KEY_STORE_PASSWORD_PROPERTY = "WSS_KEY_STORE_PASSWORD";
  public static final String WSS_KEY_STORE_TYPE_PROPERTY = "WSS_KEY_STORE_TYPE";

  public static final String WSS_PRIVATE_KEY_ALIAS_PROPERTY = "WSS_PRIVATE_KEY_ALIAS";
  public static final String WSS_PRIVATE_KEY_PASSWORD_PROPERTY = "WSS_PRIVATE_KEY_PASSWORD";

  public static final String WSS_DIGEST_ALGORITHM_PROPERTY = "WSS_DIGEST_ALGORITHM";
  public static final String WSS_SIGNATURE_ALGORITHM_PROPERTY = "WSS_SIGNATURE_ALGORITHM";

  /**
   * This constant and the next both resolve to the same key, WSS_KEY_STORE_PROVIDER, so one
   * configured value feeds both lookups.
   */
  public static final String WSS_CERT_PROVIDER_PROPERTY = "WSS_KEY_STORE_PROVIDER";
  public static final String WSS_KEY_STORE_PROVIDER_PROPERTY = "WSS_KEY_STORE_PROVIDER";

  public static final String WSS_ENC_BODY_FLAG_PROPERTY = "WSS_ENC_BODY_FLAG";

  public static final String WSS_ENC_KEY_STORE_FILE_NAME_PROPERTY = "WSS_ENC_KEY_STORE_FILE_NAME";
  public static final String WSS_ENC_KEY_STORE_PASSWORD_PROPERTY = "WSS_ENC_KEY_STORE_PASSWORD";
  public static final String WSS_ENC_KEY_STORE_TYPE_PROPERTY = "WSS_ENC_KEY_STORE_TYPE";

  public static final String WSS_ENC_PRIVATE_KEY_ALIAS_PROPERTY = "WSS_ENC_PRIVATE_KEY_ALIAS";
  public static final String WSS_ENC_PRIVATE_KEY_PASSWORD_PROPERTY = "WSS_ENC_PRIVATE_KEY_PASSWORD";

  public static final String WSU_EXPIRY_FLAG_PROPERTY = "WSU_EXPIRY_FLAG";
  public static final String WSU_EXPIRY_PERIOD_PROPERTY = "WSU_EXPIRY_PERIOD";

  
  /**
   * These hold the standard Java KeyStore type names for PKCS#12 and JKS stores, in lower case.
   */
  public static final String KEY_STORE_TYPE_PKCS12 = "pkcs12";
  public static final String KEY_STORE_TYPE_JKS    = "jks";
  /**
   * Trust store properties
   */
  public static final String TRUST_STORE_FILE_NAME_PROPERTY = "TRUST_STORE_FILE_NAME";
  public static final String TRUST_STORE_PROVIDER_PROPERTY = "TRUST_STORE_PROVIDER";
  public static final String TRUST_STORE_PASSWORD_PROPERTY = "TRUST_STORE_PASSWORD";
  public static final String TRUST_STORE_TYPE_PROPERTY = "TRUST_STORE_TYPE";
  public static final String TRUST_STORE_ALGORITHM_PROPERTY = "TRUST_STORE_ALGORITHM";
  /**
   * Key store properties necessary for SSL
   */
  public static final String KEY_STORE_FILE_NAME_PROPERTY = "KEY_STORE_FILE_NAME";
  public static final String KEY_STORE_PROVIDER_PROPERTY = "KEY_STORE_PROVIDER";
  public static final String KEY_STORE_PASSWORD_PROPERTY = "KEY_STORE_PASSWORD";
  public static final String KEY_STORE_TYPE_PROPERTY = "KEY_STORE_TYPE";
  public static final String KEY_STORE_ALGORITHM_PROPERTY = "KEY_STORE_ALGORITHM";

  public static final String KEY_ALIAS_PROPERTY = "KEY_ALIAS";
  public static final String KEY_ALIAS_PASSWORD_PROPERTY = "KEY_ALIAS_PASSWORD";

  /**
   * SSL properties
   */
  public static final String SSL_PROTOCOL_PROPERTY = "SSL_PROTOCOL";
  public static final String SSL_CIPHER_SUITES_PROPERTY = "SSL_CIPHER_SUITES";
  /**
   * Holds the standard JSSE protocol name for TLS 1.2.
   */
  public static final String SSL_PROTOCOL_TLS12 = "TLSv1.2";

  /**
   * Other SSL properties
   */
  public static final String SECURE_SOCKET_FACTORY_PROPERTY = "SECURE_SOCKET_FACTORY";


  /**
   * Properties which conform with the Axis convention
   */
  public static final String AXIS_SECURE_SOCKET_FACTORY_PROPERTY = "axis.socketSecureFactory";
  /**
   * The mixed-case string values are what gets looked up, so their exact spelling must be kept
   * when editing.
   */
  public static final String AXIS_CLIENT_AUTH_PROPERTY = "clientauth";
  public static final String AXIS_TRUST_STORE_FILE_NAME_PROPERTY = "truststore";
  public static final String AXIS_TRUST_STORE_PROVIDER_PROPERTY = "truststoreProvider";
  public static final String AXIS_TRUST_STORE_PASSWORD_PROPERTY = "truststorePass";
  public static final String AXIS_TRUST_STORE_TYPE_PROPERTY = "truststoreType";
  public static final String AXIS_KEY_STORE_FILE_NAME_PROPERTY = "keystore";
  public static final String AXIS_KEY_STORE_PROVIDER_PROPERTY = "keystoreProvider";
  public static final String AXIS_KEY_STORE_PASSWORD_PROPERTY = "keystorePass";
  public static final String AXIS_KEY_STORE_TYPE_PROPERTY = "keystoreType";
  public static final String AXIS_KEY_ALIAS_PROPERTY = "keyAlias";
  public static final String AXIS_KEY_ALIAS_PASSWORD_PROPERTY = "keyAliasPass";
  public static final String AXIS_SSL_PROTOCOL_PROPERTY = "protocol";


  public static final String SEND_MSG_RETR_FLAG_PROPERTY = "SEND_MSG_RETR_FLAG";
  public static final String SEND_MSG_RETR_CNT_PROPERTY = "SEND_MSG_RETR_CNT";
  public static final String SEND_MSG_RETR_ON_SOAP_FAULT_PROPERTY = "SEND_MSG_RETR_ON_SOAP_FAULT";

  public static final String SOAP_VERSION_PROPERTY = "SOAP_VERSION";
  public static final String SOAP_VERSION_1_1 = "SOAP_VERSION_1_1" ;
  public static final String SOAP_VERSION_1_2 = "SOAP_VERSION_1_2" ;

  public static final String SEND_TYPE_PROPERTY = "SEND_TYPE";
  public static final String SEND_TYPE_MIME = "SEND_TYPE_MIME";
  public static final String SEND_TYPE_DIME = "SEND_TYPE_DIME";
  public static final String SEND_TYPE_MTOM  = "SEND_TYPE_MTOM" ;

  public static final String CHECK_TIMEOUT_FLAG_PROPERTY = "CHECK_TIMEOUT_FLAG";
  public static final String TIMEOUT_PROPERTY = "TIMEOUT";

  public static final String CHECK_CONNECTION_TIMEOUT_FLAG_PROPERTY = "CHECK_CONNECTION_TIMEOUT_FLAG";
  public static final String CONNECTION_TIMEOUT_PROPERTY = "CONNECTION_TIMEOUT";


  /**
   * RestfulGenericClientBase.resolveProperties reads this key to find the proximity properties
   * file. When it is absent, that class's DEFAULT_PROXIMITY_CONFIG_FILE path is used.
   */
  public static final String PROXIMITY_CONFIG_FILE_PROPERTY = "PROXIMITY_CONFIG_FILE";
  /**
   * The value of this key names a key inside the proximity file, and the list stored there becomes
   * the fallback endpoint list. When this key is missing, resolveProximity uses
   * getInitDefaultApplication instead.
   */
  public static final String DEFAULT_APPLICATION_PROPERTY = "DEFAULT_APPLICATION";
  /**
   * Used as a suffix. For an endpoint property E, the key E.APPLICATION names that endpoint's own
   * list in the proximity file; for example, ORDER_URL gives ORDER_URL.APPLICATION.
   */
  public static final String APPLICATION_PROPERTY = "APPLICATION";
  public static final String CHARACTER_SET_ENCODING_PROPERTY = "CHARACTER_SET_ENCODING";
  public static final String SSL_HANDSHAKE_HOSTNAME_VERIFICATION_PROPERTY =
      "SSL_HANDSHAKE_HOSTNAME_VERIFICATION";

  public final static String RESTFUL_REQUEST_FORMAT = "RESTFUL_REQUEST_FORMAT";
  public final static String RESTFUL_RESPONSE_FORMAT = "RESTFUL_RESPONSE_FORMAT";

}
