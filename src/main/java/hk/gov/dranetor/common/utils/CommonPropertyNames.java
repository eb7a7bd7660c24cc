package hk.gov.dranetor.common.utils;

/**
 * CommonPropertyNames
 * 
 * This class defines the names of the required properties and their values
 *
 */
public class CommonPropertyNames {
	
	/**
	 * Definition of the context name prefix.
	 */
	public static final String ENVIRONMENT_CONTEXT_NAME = "java:comp/env";
	
	/**
	 * Definition of the separator between the prefix and suffix of the context name.
	 */
	public static final String CONTEXT_NAME_SEPARATOR = "/";
	
	/**
	 * Definition of the prefix of the JDBC context name.
	 */
	public static final String JDBC_CONTEXT_NAME = ENVIRONMENT_CONTEXT_NAME + CONTEXT_NAME_SEPARATOR + "jdbc" + CONTEXT_NAME_SEPARATOR;
	
	/**
	 * Definition of the prefix of the EJB context.
	 */
	public static final String EJB_CONTEXT_NAME = ENVIRONMENT_CONTEXT_NAME + CONTEXT_NAME_SEPARATOR + "ejb" + CONTEXT_NAME_SEPARATOR;
	
	/**
	 * Property name of the properties filepath.
	 */
	public static final String PROPERTIES_FILEPATH_PROPERTY = "hk.gov.dranetor.common.PROPERTIES_FILEPATH";
	
	/**
	 * Value of the properties filepath.
	 */
	public final String PROPERTIES_FILEPATH = System.getProperty(PROPERTIES_FILEPATH_PROPERTY);
	
	/**
	 * Property name of the common properties filename.
	 */
	public static final String COMMON_PROPERTIES_FILENAME = "COMMON_PROPERTIES_FILENAME";
	
	/**
	 * Property name of the application properties filename.
	 */
	public static final String APP_PROPERTIES_FILENAME = "APP_PROPERTIES_FILENAME";
	
	/**
	 * The error message for the exception that a record has been modified by another transaction
	 */
	public static final String RECORD_ALREADY_MODIFIED_EXCEPTION_MESSAGE = "Record had been updated by others";
	
	/**
	 * Property name of the audit user id field.
	 */
	public static final String AUDIT_USER_ID_FIELD_NAME = "userId";
}
