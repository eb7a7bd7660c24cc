package hk.gov.dranetor.common.utils;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.exception.InvalidDateException;
import hk.gov.dranetor.common.logging.Logger;
import hk.gov.dranetor.common.types.IErrorCodes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class provide many static methods to manipulate data type.
 *
 */
public class ClassUtil {
  private static Logger m_logger = Logger.getLogger(ClassUtil.class);

  private ClassUtil() {

  }

  private static final int MAX_LENGTH = 50;
  
  private static String line_separator = System.getProperty("line.separator");

  static {
    line_separator = "";
  }

  /**
   * check if the specified object is null
   * @param     Object o
   * @return    boolean
   */
  public static boolean isNull(Object object) {
    if (object == null) {
      return true;
    }
    // Strings that StringUtils.isWholeEmpty accepts are treated the same as null.
    if (object instanceof String && StringUtils.isWholeEmpty((String) object)) {
      return true;
    }
    return false;
  }

  
  /**
   * Check a String field exists in specified class
   * 
   * @param Class
   *          c, the class
   * @param String
   *          s, the string value
   * 
   * @return boolean, true if the field exists
   */
  public static boolean isInField(Class c, String s) {
    Object object = null;
    String string = null;
    String txt = null;

    Field[] fds = c.getFields();
    int i = 0;
    int limit = fds.length;

    try {
      for (i = 0; i < limit; i++) {
        string = fds[i].getName();
        // For static fields the argument to get is ignored. Instance fields are passed over, since
        // reading one without an object of the class throws IllegalArgumentException.
        object = Modifier.isStatic(fds[i].getModifiers()) ? fds[i].get(string) : null;

        if (object instanceof String) {
          txt = (String) object;
          if (txt.equals(s)) {
            return true;
          }
        }
      }
    } catch (IllegalArgumentException e) {
      return false;
    } catch (IllegalAccessException e) {
      return false;
    }

    return false;
  }
  
  /**
   * Get object as a byte array Return null if the object type is invalid.
   * 
   * @param o
   *          the object to retrieve data from
   */
  public static byte[] getByteArray(Object object) {
    byte[] vector = null;

    if (object instanceof byte[]) {
      vector = (byte[]) object;
    }

    return vector;
  }

  /**
   * Get list type variable from an input obj. The obj may be an instance of
   * class Vector or class List, etc. Return null if obj type is invalid.
   * 
   * @param obj
   *          the obj where the info comes from
   */
  public static List getList(Object object) {
    List list = null;

    if (object instanceof List) {
      list = (List) object;
    }

    return list;
  }

  /**
   * Get a Map variable from a input obj. The obj may be an instance of class
   * HashMap or class Map, etc. Return null if obj type is invalid.
   * 
   * @param obj
   *          the obj where the info comes from
   */
  public static Map getMap(Object object) {
    Map map = null;

    if (object instanceof Map) {
      map = (Map) object;
    }

    return map;
  }
  
  /**
   * Get data as date type
   */
  public static Date getDate(Object object) {
    Date date = null;
    if (object != null) {
      try {
		// A value that cannot be converted is only logged at info level, and the method returns
		// null, the same as for null input.
		date = DatetimeUtils.convertToDate(object);
      } catch (InvalidDateException e) {
		m_logger.logInfo(e.toString(), e);
      }
    }
    return date;
  }

  /**
   * Get data as integer type
   */
  public static int getInt(String object, int defaultValue, boolean trimStr) {
    int value = defaultValue;
    if (object != null) {
              if (trimStr) {
                object = object.trim();
              }
      // The default applies only to null. Empty or non-numeric text, including text that is empty
      // after trimming, throws NumberFormatException.
      value = Integer.parseInt(object);
    }
    return value;
  }
  /**
   * Get data as boolean type
   */
  public static boolean getBoolean(String object, boolean defaultValue, boolean trimStr) {
    boolean value = defaultValue;
    if (object != null) {
          if (trimStr) {
            object = object.trim();
          }
          // Matching is case-insensitive ("Y", "true", "FALSE"...). Any other text, such as "yes",
          // returns defaultValue.
          if (object.equalsIgnoreCase("y") || object.equalsIgnoreCase("true")) {
            return true;
          } else if (object.equalsIgnoreCase("n") || object.equalsIgnoreCase("false")) {
            return false;
          }
    }
    return value;
  }
  /**
   * Get data as Boolean type
   */
  public static boolean getBoolean(Object object, boolean defaultValue) {
    boolean value = defaultValue;
    if (object != null) {
      if (object instanceof Boolean) {
        value = ((Boolean) object).booleanValue();
      } else if (object instanceof String) {
        // Unlike the String overload, "Y" and "N" are case-sensitive here. Other strings go
        // through Boolean.valueOf, which gives false for anything but "true" in any case, so "yes"
        // yields false. defaultValue survives only for null and for types other than Boolean and
        // String.
        if ("N".equals(object)) {
          value = false;
        } else if ("Y".equals(object)) {
          value = true;
        } else {
          try {
            value = Boolean.valueOf(object.toString()).booleanValue();
          } catch (Exception e) {
          }
        }
      }
    }
    return value;
  }
  /**
   * Get data as string type
   */
  public static String getString(Object object) {
    if (object == null) {
      return null;
    } else {
      return object.toString();
    }
  }

  /**
   * Get number as an Integer
   */
  public static Integer getInteger(Object obj) throws ApplicationException {
    Integer num = null;
    if (obj != null) {
      // Only Integer and String are accepted; a Long or Short value is rejected with code 00013
      // rather than narrowed.
      if (obj instanceof Integer) {
        num = (Integer) obj;
      } else if (obj instanceof String) {
        try {
          num = new Integer((String) obj);
        } catch (Exception e) {
          throw new ApplicationException(IErrorCodes.GEN_WARN_INVALID_TYPE_FIELD, new Object[] { obj });
        }
      } else {
        throw new ApplicationException(IErrorCodes.GEN_WARN_INVALID_TYPE_FIELD, new Object[] { obj });
      }
    }
    
    return num;
  }

  /**
   * Get number as a Long
   */
  public static Long getLong(Object obj) throws ApplicationException {
    Long value = null;
    if (obj != null) {
      // Only Long and String are accepted; an Integer value is rejected with code 00013.
      if (obj instanceof Long) {
        value = (Long) obj;
      } else if (obj instanceof String) {
        try {
          value = new Long((String) obj);
        } catch (Exception e) {
          throw new ApplicationException(IErrorCodes.GEN_WARN_INVALID_TYPE_FIELD, new Object[] { obj });
        }
      } else {
        throw new ApplicationException(IErrorCodes.GEN_WARN_INVALID_TYPE_FIELD, new Object[] { obj });
      }
    }

    return value;
  }

  /**
   * Get check sum of byte array
   * 
   * @param vector
   *          Byte array
   * @return long checksum
   */
  public static long checksum(byte[] vector) {
    // Java bytes are signed, so the loop masks each one to 0..255 before adding. For {0x01, 0xFF}
    // the sum is 1 + 255 = 256, not 0. A null array throws NullPointerException.
    long sum = 0;
    int i = 0;
    int limit = vector.length;
    // loop for the byte array
    for (i = 0; i < limit; i++) {
      // needed for mask
      sum += (vector[i] & 0xFF);
    }

    return sum;
  }

  /**
   * Convert int type to Integer type
   * 
   * @param i
   *          int number
   * @return Integer value number
   */
  public static Integer intToInteger(int i) {
    return new Integer(i);
  }

  /**
   * Serialize object to byte array
   * @param obj  a object to serialize
   * @return byte array
   * @throws ApplicationException throw exception when error occur
   */
  public static byte[] serialize(Object obj) throws ApplicationException {
    ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;

    try {
      baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(baos);
      oos.writeObject(obj);
      // ObjectOutputStream buffers internally; flushing before toByteArray makes sure every
      // written byte is in baos.
      oos.flush();
      byte[] serialfieldBuf = baos.toByteArray();
      return serialfieldBuf;
    } catch (Exception e) {
      m_logger.logError("Exception raised in serialize", e);
      throw new ApplicationException(e);
    } finally {
      try {
        // oos is closed before baos. A failure while closing is thrown from finally, and that
        // replaces the already computed return value.
        oos.close();
      } catch (Exception e) {
        m_logger.logError("Exception raised in serialize", e);
        throw new ApplicationException(e);
      }
      try {
        baos.close();
      } catch (Exception e) {
        m_logger.logError("Exception raised in serialize", e);
        throw new ApplicationException(e);
      }
    }
  }

  /**
   * deserialize object from the byte array
   * @param buffer   the byte array to hold serialized object
   * @return Object  the object get from the byte array
   * @throws ApplicationException throw exception when error occur
   */
  public static Object deserialize(byte[] buffer) throws ApplicationException {
    ByteArrayInputStream bais = null;

    try {
      bais = new ByteArrayInputStream(buffer);

      // Closing the ObjectInputStream inside the stream overload also closes bais; the close here
      // repeats it.
      return deserialize(bais);
    } catch (ClassNotFoundException ce) {
      m_logger.logError("Exception raised in deserialize", ce);
      throw new ApplicationException(ce);
    } catch (IOException e) {
      m_logger.logError("Exception raised in deserialize", e);
      throw new ApplicationException(e);
    } finally {
      if (bais != null) {
        try {
          bais.close();
        } catch (Exception e) {
          // do nothing, most probably this exception will not be thrown
        }
      }
    }
  }

  /**
   * deserialize object from the inputstream
   * @param isContainingSerializedObject the inputstream to hold serialized object
   * @return Object  the object get from the byte array
   * @throws IOException throw exception when error occur
   */
  public static Object deserialize(InputStream isContainingSerializedObject) throws IOException, ClassNotFoundException {
    ObjectInputStream ois = null;
    try {
      ois = new ObjectInputStream(isContainingSerializedObject);
      return ois.readObject(); 
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (Exception e) {
          // do nothing, most probably this exception will not be thrown
        }
      }
    }
  }

  /**
   * deep copy an object.
   * @param oldObj  a old object to copy from
   * @return Object  a cloned new object 
   * @throws ApplicationException throw exception when error occur
   */
  public static Object deepCopy(Object oldObj) throws ApplicationException {
    // Every object in the graph must be Serializable. Transient fields come back with default
    // values, and the result shares no references with oldObj.
    byte[] buffer = ClassUtil.serialize(oldObj);
    Object newObj = null;
    try {
      newObj = deserialize(buffer);
    } catch (Exception ex) {
      throw new ApplicationException(ex);
    }
    return newObj;
  }
  
  /**
   * Check the items in string array are not empty or a white spaces
   * @param elems
   *          the string array
   * @throws ApplicationException
   *           throw application exception when any inconsistence found
   */
  public static void checkNull(String elems[]) throws ApplicationException {
    int i = 0;
    // A null array is treated as empty and passes without error.
    int size = elems == null ? 0 : elems.length;

    for (i = 0; i < size; i++) {
      if (StringUtils.isWholeEmpty(elems[i])) {
        // Some required field not filled should throw appException with error
        // code 00020
        throw new ApplicationException(IErrorCodes.GEN_ERROR_MISSING_PROPERTY, new String[] { elems[i] });
      }
    }
  }

  /**
   * Get the string value of a property by its key
   * @param props Properties object
   * @param key String
   * @return String  property value
   * @throws ApplicationException
   *           throw application exception when any inconsistence found
   */
  public static String safeGetProperty(Properties props, String key)
      throws ApplicationException {
    String s = props.getProperty(key);

    // Only a missing key fails. A key present with an empty value returns "".
    if (s == null) {
      throw new ApplicationException(IErrorCodes.GEN_ERROR_MISSING_PROPERTY, new String[] { key });
    }

    return s;
  }
  
  /**
   * Convert a Map to a string
   * @param map  a map needed to convert
   * @return String 
   */
  public static String mapToString(Map map) {
    StringBuffer dummy = new StringBuffer();
    dummy.append("{");
    if (map != null) {
      Iterator it = map.keySet().iterator();
      Object key = null;
      Object value = null;
      while (it.hasNext()) {
        key = it.next();
        value = map.get(key);
        dummy.append(key);
        dummy.append("=");
        // Long values are cut to MAX_LENGTH characters. A 60-character value prints as its first
        // 50 characters plus " ...". A null value prints as "null".
        if ( value != null && value.toString().length() > MAX_LENGTH ) {
          dummy.append(value.toString().substring(0, MAX_LENGTH) + " ...");
        } else {
          dummy.append(value);        	
        }
        dummy.append(", ");
      }
      
      int len = dummy.length();
      // This drops the trailing ", " after the last entry. With an empty map the buffer holds only
      // "{", so nothing is removed and the result is "{}".
      if (len >= 2) {
        dummy.delete(len - 2, len);
      }
    }
    dummy.append("}");
    return dummy.toString();
  }
}
