/*
 * String constants that name configuration keys, placed on top of the keys inherited from
 * CommonPropertyNames so that callers can reach both sets through one class. Most values are
 * upper-case names that match their constant. The three AUDIT_BEAN_*_PREFIX values end in an
 * underscore and are not complete key names. CONFIG_DIRECTORY_ENVIRONMENT_PROPERTY and
 * COMMON_APP_FILE_ENVIRONMENT_PROPERTY use a dotted lower-case form instead.
 */
package hk.gov.dranetor.common.appserver;

import hk.gov.dranetor.common.utils.CommonPropertyNames;

public class AppPropertyNames extends CommonPropertyNames {
    public static final String SCHEDULER_DAO_NAME_PROPERTY = "SCHEDULER_DAO_NAME";

    public static final String SEQUENCE_GENERATOR_DAO_NAME_PROPERTY = "SEQUENCE_GENERATOR_DAO_NAME";

    public static final String AUDITOR_SESSION_BEAN_JNDI_NAME_PROPERTY = "AUDITOR_SESSION_BEAN_JNDI_NAME";
    
    /**
     * The value ends in an underscore, unlike the plain key names above, so a lookup with this
     * value alone is not a complete key.
     */
    public static final String AUDIT_BEAN_HOME_CLASS_NAME_PROPERTY_PREFIX = "AUDIT_BEAN_HOME_CLASS_NAME_";
    
    public static final String AUDIT_BEAN_JNDI_NAME_PROPERTY_PREFIX = "AUDIT_BEAN_JNDI_NAME_";
    
    public static final String AUDIT_BEAN_PK_CLASS_NAME_PROPERTY_PREFIX = "AUDIT_BEAN_PK_CLASS_NAME_";

    public static final String JUG_ETHERNET_ADDRESS_NAME_PROPERTY = "JUG_ETHERNET_ADDRESS_NAME";

    public static final String SEQUENCE_LENGTH_PROPERTY = "SEQUENCE_LENGTH";

    public static final String PROXY_SESSION_BEAN_JNDI_NAME_PROPERTY = "PROXY_SESSION_BEAN_JNDI_NAME";

    public static final String CODEDESC_ENTITY_BEAN_JNDI_NAME_PROPERTY = "CODEDESC_ENTITY_BEAN_JNDI_NAME";

    public static final String CODEDESC_ENTITY_BEAN_HOME_CLASS_NAME_PROPERTY = "CODEDESC_ENTITY_BEAN_HOME_CLASS_NAME";

    /**
     * This value uses the dotted package-style form, unlike the upper-case keys around it, so it
     * does not match those keys.
     */
    public static final String CONFIG_DIRECTORY_ENVIRONMENT_PROPERTY = "hk.gov.dranetor.configDir";

    public static final String COMMON_APP_FILE_ENVIRONMENT_PROPERTY = "hk.gov.dranetor.commonAppFile";

    public static final String SITE_ID_PROPERTY = "SITE_ID";

    public static final String JNDI_PREFIX_NAME_PROPERTY = "JNDI_PREFIX_NAME";

    // ebXMLRegistry Entity Bean
    public static final String EBXML_ENTITY_EJB_HOME_CLASS_PROPERTY = "EBXML_ENTITY_EJB_HOME_CLASS";

    // PKI Configuration Entity Bean
    public static final String PKI_ENTITY_EJB_HOME_CLASS_PROPERTY = "PKI_ENTITY_EJB_HOME_CLASS";
}
