/*
 * Holds the child values and attributes of one SOAP element in sorted maps, fills them by reading
 * a SOAPElement, and validates them. CommonBodyBase and CommonHeaderBase each own one instance and
 * forward their calls to it, passing themselves to init as the delegate whose field lists and test
 * methods drive validation. Four maps are the shared state: values and attributes keyed by child
 * local name, plus two maps of Boolean output flags per name that set and setAttr reset to false.
 * Validation failures are stored in appException rather than thrown, while read throws
 * ApplicationException.
 */
package hk.gov.dranetor.common.webserver.elements;

import hk.gov.dranetor.common.exception.ApplicationException;
import hk.gov.dranetor.common.types.IErrorCodes;
import hk.gov.dranetor.common.utils.ClassUtil;
import hk.gov.dranetor.common.utils.SoapUtils;
import hk.gov.dranetor.common.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonBase implements ICommonElement, Serializable {
	protected static Log log = LogFactory.getLog(CommonBase.class);

	/**
	 * The maps stay null until init is called, so init must run before any lookup, read or
	 * validation.
	 */
	public CommonBase(String localname, String prefix, String namespace) {
		m_localname = localname;
		m_prefix = prefix;
		m_namespace = namespace;
	}
	
	public String getLocalName() { return m_localname; }
	public String getPrefix() { return m_prefix; }
	public String getNamespace() { return m_namespace; }
	/**
	 * Binds the delegate that validation consults and starts with four empty TreeMaps; calling it
	 * again discards every stored value and flag.
	 */
	public void init(ICommonElement target) {
		m_delegate = target;
		
		m_nameValueMap = new TreeMap();
		m_nameValueOutMap = new TreeMap();
		m_nameAttrMap = new TreeMap();
		m_nameAttrOutMap = new TreeMap();
	}
	
	/**
	 * Null means no fields to check; the checks read these lists from the delegate, not from this
	 * object.
	 */
	public String[] getMandatoryFields() { return null; }
	public Class[] getTypeClasses() { return null; }
	public String[] getTypeFields() { return null; }
	
	public boolean hasElement(String name) {
		return m_nameValueMap.containsKey(name);
	}
	/**
	 * Also true when no names are stored; it stops at the first name, in sorted key order, whose
	 * value isEmpty says is not empty.
	 */
	public boolean isAllEmpty() {
		Iterator it = m_nameValueMap.keySet().iterator();
		String name = null;
		boolean bEmpty=false;
		while(it.hasNext()) {
			name = (String)it.next();
			bEmpty = isEmpty(name);
			if (!bEmpty) return false;
		}
		return true;		
	}
	/**
	 * Null or an empty List counts as empty, a String is judged by StringUtils.isWholeEmpty, and
	 * any other object, including a non-empty Vector built from repeated children, is not empty.
	 */
	public boolean isEmpty(String field) {
		Object o = get(field);
		if (o == null) return true;
		else {
			if (o instanceof String) {
				return StringUtils.isWholeEmpty((String)o);
			} else if (o instanceof java.util.List) {
				if (((java.util.List)o).size()==0) return true;
				else return false;
			} else return false;
		}
	}
	public boolean isNull(String field) {
		Object o = get(field);
		return (o == null);
	}
	/**
	 * Checks the delegate's mandatory fields in order and stops at the first empty one, recording
	 * an ApplicationException that names it; a null list passes.
	 */
	public boolean isMandatoryValid() {
		String[] fields = m_delegate.getMandatoryFields();
		int i = 0, size = (fields == null ? 0 : fields.length);
		for (i = 0; i < size; i++) {
			if (isEmpty(fields[i])) {
				log.warn("[isMandatoryValid] Missing field: " + fields[i]);
				setAppException(
					new hk.gov.dranetor.common.exception.ApplicationException(
						IErrorCodes.GEN_WARN_MISS_MANDATORY_FIELD,
						new String[] { fields[i] }));
				return false;
			}
		}
		return true;
	}
    /**
     * Every name with an attribute entry must also have a value entry; the first that lacks one is
     * reported with its name and attribute value. isValid does not run this check.
     */
    public boolean isAttrValid() {
        Iterator attrIt = m_nameAttrMap.keySet().iterator();
        Object key = null;
        while (attrIt.hasNext()) {
            key = attrIt.next();
            if (!m_nameValueMap.containsKey(key)) {
                setAppException(new ApplicationException(IErrorCodes.GEN_WARN_INVALID_ATTR_FIELD,new String[]{key.toString(), m_nameAttrMap.get(key).toString()}));
                return false;
            }
        }
        return true;
    }
	/**
	 * typeClasses is matched to typeFields by index, so it must be at least as long. A field whose
	 * value ClassUtil.getString turns into null is skipped. Any exception is caught and reported
	 * against the field at index i when it was thrown.
	 */
	public boolean isTypeValid() {
		String[] typeFields = m_delegate.getTypeFields();
		Class[] typeClasses = m_delegate.getTypeClasses();
		int i = 0, size = (typeFields == null ? 0 : typeFields.length);
		String s = null;
		try {
			for (i = 0; i < size; i++) {
				s = ClassUtil.getString(get(typeFields[i]));
				if (s == null) continue;
				if (!ClassUtil.isInField(
							typeClasses[i],
							s)) {
					log.warn(
						"[isTypeValid] field: " + typeFields[i]);
					setAppException(
						new hk.gov.dranetor.common.exception.ApplicationException(
							IErrorCodes.GEN_WARN_INVALID_TYPE_FIELD,
							new String[] { typeFields[i]}));
					return false;
				}
			}
			return true;
		} catch (java.lang.Exception e) {
			log.warn(
				"[isTypeValid]",
				e);
			setAppException(
				new hk
					.gov
					.dranetor
					.common
					.exception
					.ApplicationException(
					IErrorCodes.GEN_WARN_INVALID_TYPE_FIELD,
					new String[] { typeFields[i]}));
			return false;
		}
	}
	/**
	 * Invokes with no arguments each public method of the delegate's class, inherited ones
	 * included, whose name starts with "test", in the unspecified order of getMethods. A Boolean
	 * false stops with false, other results are ignored, and any exception, such as from a test
	 * method that takes parameters, gives false without setting appException.
	 */
	public boolean isCustomValid() {
		Method m = null;
		Object o = null;
		Method[] ms = m_delegate.getClass().getMethods();
		int i = 0, size = (ms == null ? 0 : ms.length);
		try {
			for (i = 0; i < size; i++) {
				m = ms[i];
				if (m.getName().startsWith(TEST_METHOD_PREFIX)) {
					o = m.invoke(m_delegate, (Object[])null);
					if (o instanceof Boolean)
						if (!((Boolean)o).booleanValue()) return false;
				}
			}
			return true;
		} catch (java.lang.Exception e) {
			log.warn("[isCustomValid]",e);
			return false;
		}
	}
	/**
	 * The previous exception is cleared first so getAppException reflects only this run; &&
	 * short-circuits, so once a check fails the later ones are skipped and the exception names the
	 * first failure.
	 */
	public boolean isValid() {
		setAppException(null);
		return isMandatoryValid()&&isTypeValid()&&isCustomValid();
	}

	/**
	 * A null element throws GEN_WARN_NO_TAG_FOUND before anything is changed.
	 */
	public void read(SOAPElement messageElement) throws ApplicationException { 
		if (messageElement == null) {
			throw new ApplicationException(IErrorCodes.GEN_WARN_NO_TAG_FOUND);
		}
		// An element that is also a header or body wrapper is not parsed: its four maps are taken
		// through ClassUtil.deepCopy and ClassUtil.getMap, and then every output flag is reset to
		// false.
		if (messageElement instanceof CommonHeaderBase) {
			log.debug("[read] from CommonHeaderBase");
			m_nameValueMap = ClassUtil.getMap(ClassUtil.deepCopy(((CommonHeaderBase)messageElement).getInternalMap()));
			m_nameValueOutMap = ClassUtil.getMap(ClassUtil.deepCopy(((CommonHeaderBase)messageElement).getNameValueOutMap()));
			m_nameAttrMap = ClassUtil.getMap(ClassUtil.deepCopy(((CommonHeaderBase)messageElement).getInternalAttrMap()));
			m_nameAttrOutMap = ClassUtil.getMap(ClassUtil.deepCopy(((CommonHeaderBase)messageElement).getNameAttrOutMap()));
			resetMap();
			return;
		}
		if (messageElement instanceof CommonBodyBase) {
			log.debug("[read] from CommonBodyBase");
			m_nameValueMap = ClassUtil.getMap(ClassUtil.deepCopy(((CommonBodyBase)messageElement).getInternalMap()));
			m_nameValueOutMap = ClassUtil.getMap(ClassUtil.deepCopy(((CommonBodyBase)messageElement).getNameValueOutMap()));
			m_nameAttrMap = ClassUtil.getMap(ClassUtil.deepCopy(((CommonBodyBase)messageElement).getInternalAttrMap()));
			m_nameAttrOutMap = ClassUtil.getMap(ClassUtil.deepCopy(((CommonBodyBase)messageElement).getNameAttrOutMap()));
			resetMap();
			return;
		}
		Iterator it;
		Map attrMap = null;
		Object dummyValue = null, dummyAttr = null;
		String localName = null;
		String value = null;
		SOAPElement soapElement = null;
		String inName = messageElement.getElementName().getLocalName();
		String inUri = messageElement.getElementName().getURI();
		// Otherwise the element's namespace URI and local name must equal this object's; a
		// mismatch throws GEN_WARN_XML_TAG_NOT_MATCH with the expected and actual names as
		// uri:name.
		if ((m_namespace.equals(inUri))
			&& (m_localname.equals(inName))) {
			// The same map objects are cleared and reused, so references obtained earlier from
			// getInternalMap see the new content. An element of another name leaves them as they are.
			m_nameValueMap.clear();
			m_nameValueOutMap.clear();
			m_nameAttrMap.clear();
			m_nameAttrOutMap.clear();
			
			it = messageElement.getChildElements();
			log.debug("[read] from scratch");
			while (it.hasNext()) {
				Object child = it.next();
				// Text nodes, such as indentation, are passed over.
				if (!(child instanceof SOAPElement)) {
					continue;
				}
				soapElement = (SOAPElement) child;
				localName = soapElement.getElementName().getLocalName();
				value = soapElement.getValue();
				attrMap = getAttrMap(soapElement);

				// Repeated child names become parallel lists: for <a>1</a><a>2</a><a>3</a>, the
				// first stores "1" and its attribute map, the second replaces both with Vectors
				// ["1","2"] and [attrs1, attrs2], and the third appends to those. The value and
				// attribute entries must both be lists or both not, else ApplicationException.
				dummyValue = get(localName);
				dummyAttr = getAttr(localName);
				// add to list
				if (!hasElement(localName)) { // not exist in any list
					dummyAttr = getAttr(localName);
					if (dummyAttr == null) {
						setAttr(localName, attrMap);
						set(localName, value);
					} else {
						throw new ApplicationException(
							"list is null but listAttr is not");
					}
				} else { // already exists in the list
					if (dummyValue instanceof java.util.List) {
						if (dummyAttr instanceof java.util.List) {
							((java.util.List)dummyValue).add(value);
							((java.util.List)dummyAttr).add(attrMap);
							continue;
						} else // if listAttr is not a List
							throw new ApplicationException(
								"list is a List but listAttr is not");
					} else // dummyValue is not a List, so dummyAttr should be
						// neither
					{
						Vector vValue = null;
						Vector vAttr = null;
						if (dummyAttr instanceof java.util.List) { // if dummyAttr
							// is a List
							throw new ApplicationException(
								"list is not a List but listAttr is");
						} else { // if dummyAttr is not a List
							vValue = new Vector();
							vValue.add(dummyValue);
							vValue.add(value);
							this.set(localName, vValue);
							vAttr = new Vector();
							vAttr.add(dummyAttr);
							vAttr.add(attrMap);
							this.setAttr(localName, vAttr);
						}
					}
				}
			}
		} else
			throw new ApplicationException(
				IErrorCodes.GEN_WARN_XML_TAG_NOT_MATCH,
				new String[] {
					m_namespace + ":" + m_localname,
					inUri + ":" + inName });

	}
	/**
	 * Returns the live map, not a copy, so changes made through it alter this object.
	 */
	public Map getInternalAttrMap() {
		return m_nameAttrMap;
	}
	
	public Map getInternalMap() {
		return m_nameValueMap;
	}
	/**
	 * Kept as given, whatever Map type it is; null becomes an empty TreeMap. The output flag maps
	 * are not touched.
	 */
	public void setInternalAttrMap(Map nameAttrMap) {
		if (nameAttrMap == null) nameAttrMap = new TreeMap();
		m_nameAttrMap = nameAttrMap;
		m_out = false;
	}
	/**
	 * A TreeMap is kept by reference; any other Map is copied into a new TreeMap, so later changes
	 * to the caller's map are not seen.
	 */
	public void setInternalMap(Map nameValueMap) {
		if (nameValueMap == null) nameValueMap = new TreeMap();
		else if (!(nameValueMap instanceof TreeMap)) 
			nameValueMap = new TreeMap(nameValueMap);
		
		m_nameValueMap = nameValueMap;
		m_out = false;
	}
	
	public Map getNameAttrOutMap() {
		return m_nameAttrOutMap;
	}
	public void setNameAttrOutMap(Map nameAttrOutMap) {
		m_nameAttrOutMap = nameAttrOutMap;
	}
    public Map getNameValueOutMap() {
        return m_nameValueOutMap;
    }
    public void setNameValueOutMap(Map nameValueOutMap) {
        m_nameValueOutMap = nameValueOutMap;
    }
    public ApplicationException getAppException() {
        return appException;
    }
    public void setAppException(ApplicationException appException) {
        this.appException = appException;
    }

    
    /**
     * Sets every existing flag in both output maps to false; putting a value under a key that
     * already exists is not a structural change, so this is allowed while iterating the key set.
     */
    public void resetMap() {
        Iterator it = m_nameValueOutMap.keySet().iterator();
        while(it.hasNext()) m_nameValueOutMap.put(it.next(), BOOLEAN_FALSE);
        it = m_nameAttrOutMap.keySet().iterator();
        while(it.hasNext()) m_nameAttrOutMap.put(it.next(), BOOLEAN_FALSE);
    }
	public String toString() {
		StringBuffer sb = new StringBuffer();
		String lineSeparator = System.getProperty("line.separator");
		sb.append("Name-Value map: " + ClassUtil.mapToString(m_nameValueMap));
		sb.append(lineSeparator);
		sb.append("Name-Value out map: " + ClassUtil.mapToString(m_nameValueOutMap));
		sb.append(lineSeparator);
		sb.append("Name-Attr map: " + ClassUtil.mapToString(m_nameAttrMap));
		sb.append(lineSeparator);
		sb.append("Name-Attr out map: " + ClassUtil.mapToString(m_nameAttrOutMap));
		sb.append(lineSeparator);
		return sb.toString();
	}
	/**
	 * Adds each attribute whose value ClassUtil.getString does not turn into null, naming it with
	 * this element's prefix and namespace.
	 */
	protected void addAttr(SOAPElement soapElement, Map attrMap) throws SOAPException {
		if (attrMap != null) {
			Iterator it = attrMap.keySet().iterator();
			String name = null;
			String value = null;
			while(it.hasNext()) {
				name = ClassUtil.getString(it.next());
				value = ClassUtil.getString(attrMap.get(name));
				if (value != null) {
					soapElement.addAttribute(SoapUtils.createName(name,m_prefix,m_namespace),value);
				}
			}
		}
	}
	protected Object getAttr(String name) {
		return m_nameAttrMap.get(name);
	}
	protected Object get(String name) {
		return m_nameValueMap.get(name);
	}
	/**
	 * Keys on local name only, so two attributes with the same local name in different namespaces
	 * leave a single entry.
	 */
	protected Map getAttrMap(SOAPElement soapElement) {
		Iterator it = soapElement.getAllAttributes();
		Name name = null;
		String value = null;
		Map attrMap = new TreeMap();
		while (it.hasNext()) {
			name = (Name) it.next();
			value = soapElement.getAttributeValue(name);
			attrMap.put(name.getLocalName(), value);
		}
		return attrMap;
	}
	/**
	 * Also marks the name as not yet output, as set does for values.
	 */
	protected void setAttr(String name, Object value) {
		m_nameAttrMap.put(name, value);
		m_nameAttrOutMap.put(name, BOOLEAN_FALSE);
		m_out = false;
	}
	protected void set(String name, Object value) {
		m_nameValueMap.put(name, value);
        m_nameValueOutMap.put(name, BOOLEAN_FALSE);
		m_out = false;
	}
    /**
     * True only when both the value flag and the attribute flag exist and are true; a name that
     * was never stored gives false.
     */
    public boolean hasOutputed(String name) {
        Boolean b1 = (Boolean)m_nameValueOutMap.get(name);
        Boolean b2 = (Boolean)m_nameAttrOutMap.get(name);
        if ((b1 == null) || (b2 == null)) return false;
        else return b1.booleanValue()&&b2.booleanValue();
    }
	
	
	private String m_localname;
	private String m_prefix;
	private String m_namespace;
	/**
	 * After read, a value is a String, or a Vector when the child repeats, and the attribute entry
	 * mirrors it as a Map or a Vector of Maps.
	 */
	private Map m_nameValueMap, m_nameValueOutMap, m_nameAttrMap, m_nameAttrOutMap;
	private boolean m_out = false;
    private ApplicationException appException = null;
	// a callback for some additional test
	private ICommonElement m_delegate;
	private final static Boolean BOOLEAN_TRUE = new Boolean(true);
	private final static Boolean BOOLEAN_FALSE = new Boolean(false);
	private final static String TEST_METHOD_PREFIX = "test";
}
