package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.exception.MissingPropertyException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

public class PropertiesUtils {
	/**
	 * Save (unencrypted) properties in a file
	 * 
	 * @param properties
	 * @param propertiesFile
	 */
	public static void savePropertiesFile(Properties properties,
			String propertiesFile) throws IOException {
		// Creates the file or overwrites it. The stream is closed even if store fails.
		OutputStream out = new FileOutputStream(propertiesFile);
		try {
			// The null comment still leaves the timestamp line that Properties.store writes.
			properties.store(out, null);
		} finally {
			out.close();
		}
	}

	/**
	 * Load an encrypted properties file and return the decrypted properties
	 * 
	 * @param propertiesFile
	 *            name of the properties file
	 * @return properties read from the file
	 * @throws IOException
	 *             error when loading properties
	 */
	public static Properties loadPropertiesFile(String propertiesFile)
			throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(propertiesFile);
			// The result is whatever PkiUtils.decryptProperties returns for the raw file contents,
			// not the raw contents themselves.
			return loadProperties(fis);
		} catch (GeneralSecurityException e) {
			// Only the message of the security exception is kept; its cause and stack trace are
			// dropped.
			throw new IOException(e.getMessage());
		} finally {
			if (fis != null)
				fis.close();
		}
	}

	private static Properties loadProperties(InputStream propertiesFileStream)
			throws IOException, GeneralSecurityException {
		Properties runtimeProperties = new Properties();
		runtimeProperties.load(propertiesFileStream);
		return PkiUtils.decryptProperties(runtimeProperties);
	}

	/**
	 * Load an encrypted properties file at the URL and return the decrypted
	 * properties.
	 * 
	 * @param propertiesFileURL
	 *            URL of the properties file
	 * @return properties read from the file
	 * @throws IOException
	 *             error when loading properties
	 */
	public static Properties loadPropertiesURL(String propertiesFileURL)
			throws IOException {
		InputStream propertiesFileStream = null;
		try {
			URL propertiesURL = new URL(propertiesFileURL);
			propertiesFileStream = propertiesURL.openStream();
			return loadProperties(propertiesFileStream);
		} catch (GeneralSecurityException e) {
			throw new IOException(e.getMessage());
		} finally {
			if (propertiesFileStream != null)
				propertiesFileStream.close();
		}
	}

	/**
	 * Combined two properties in a runtime environment by parameter
	 * overriding mechanism. Parameters in the overriding properties would
	 * replace the parameters in the base properties. If the overriding
	 * properties are null, the base properties are returned as is; otherwise
	 * the result is a new object.
	 * 
	 * @param baseProperties
	 *            the base properties that contains all properties, could be
	 *            null.
	 * @param overridingProperties
	 *            the overriding properties that overrides parameters of the
	 *            base properties if necessary, could be null.
	 * @return properties in a runtime environment
	 */
	public static Properties combineProperties(Properties baseProperties,
			Properties overridingProperties) {
		// With no overriding properties, the base object itself is returned (possibly null), so
		// changes to the result also change the base.
		if (overridingProperties == null)
			return baseProperties;
		Properties runtimeProperties = new Properties();
		if (baseProperties != null) {
			// propertyNames also yields keys from the defaults chain, so the copy flattens
			// defaults into plain entries.
			Enumeration propKeyEnum = baseProperties.propertyNames();
			while (propKeyEnum.hasMoreElements()) {
				String propertyKey = (String) propKeyEnum.nextElement();
				String propertyValue = baseProperties.getProperty(propertyKey);
				runtimeProperties.setProperty(propertyKey, propertyValue);
			}
		}
		if (overridingProperties != null) {
			Enumeration propKeyEnum = overridingProperties.propertyNames();
			while (propKeyEnum.hasMoreElements()) {
				String propertyKey = (String) propKeyEnum.nextElement();
				String propertyValue = overridingProperties
						.getProperty(propertyKey);
				runtimeProperties.setProperty(propertyKey, propertyValue);
			}
		}
		return runtimeProperties;
	}

	public static String getMandatoryProperty(Properties runtimeProperties,
			String propertyName) throws MissingPropertyException {
		String propertyValue = runtimeProperties.getProperty(propertyName);
		// Only an absent key counts as missing; an empty value is returned as is.
		if (propertyValue == null)
			throw new MissingPropertyException("Missing property ["
					+ propertyName + "]", propertyName);
		return propertyValue;
	}

	/**
	 * The TreeMap copy sorts the keys, so values come back in string key order. For name
	 * "ENC_LIST", the keys ENC_LIST, ENC_LIST.1 and ENC_LIST.10 match but ENC_LIST2 does not.
	 * ENC_LIST.10 sorts before ENC_LIST.2. Keys that are not mutually comparable make the copy
	 * throw ClassCastException.
	 */
	public static List getProperties(Map inMap, String name) {
		List result = new Vector();

		Map propMap = new TreeMap(inMap);
		Iterator it = propMap.keySet().iterator();
		Object obj = null;
		String str = null;
		while (it.hasNext()) {
			obj = it.next();
			if (obj != null) {
				str = obj.toString();
				if (str.equals(name) || str.startsWith(name + ".")) {
					result.add(propMap.get(obj));
				}
			}
		}

		return result;
	}

        /**
         * keyName is cleared and refilled in step with the result, so keyName.get(i) is the key
         * for result.get(i). It must be a modifiable list.
         */
        public static List getPropertiesEx(Map inMap, String name, List keyName) {
		keyName.clear();
                List result = new Vector();
                
		Map propMap = new TreeMap(inMap);
                Iterator it = propMap.keySet().iterator();
                Object obj = null;
                String str = null;
                while (it.hasNext()) {
                        obj = it.next();
			if (obj != null) {
				str = obj.toString();
				if (str.equals(name) || str.startsWith(name + ".")) {
					keyName.add(str);
					result.add(propMap.get(obj));
				}
                        }
                }
                
                return result;
	}

	public static Properties convertToProperties(Map inMap) {
		Properties properties = new Properties();
		Iterator keyIt = inMap.keySet().iterator();
		Object key = null, value = null;
		while (keyIt.hasNext()) {
			key = keyIt.next();
			value = inMap.get(key);
			// Entries with a null key or value are skipped. Everything else is stored via
			// toString.
			if (key!=null && value!=null) {
				properties.setProperty(key.toString(), value.toString());
			}
		}
		return properties;
	}
}
