/*
 * Abstract base for a SOAP header element that forwards every ICommonElement operation to a
 * private CommonBase. The constructor creates that instance and passes this object to init, so
 * validation reads the subclass's getMandatoryFields, getTypeFields and getTypeClasses and
 * reflects over its public methods named with the test prefix. Concrete subclasses supply those
 * three methods and reach stored values through the protected get, set, getAttr and setAttr.
 */
package hk.gov.dranetor.common.webserver.elements;

import hk.gov.dranetor.common.exception.ApplicationException;

import java.io.Serializable;
import java.util.Map;

public abstract class CommonHeaderBase
	implements ICommonElement, Serializable {
	/**
	 * Parameters come as namespace, prefix, local part, the reverse of CommonBodyBase, and are
	 * reordered for CommonBase; passing them swapped makes read reject matching elements as a tag
	 * mismatch.
	 */
	public CommonHeaderBase(
		String namespace,
		String prefix,
		String localpart) {
		commonBase = new CommonBase(localpart, prefix, namespace);
		commonBase.init(this);
	}

	public String getLocalName() {
		return commonBase.getLocalName();
	}
	public String getPrefix() {
		return commonBase.getPrefix();
	}

	public String getNamespace() {
		return commonBase.getNamespace();
	}

	public boolean hasElement(String name) {
		return commonBase.hasElement(name);
	}

	public boolean isAllEmpty() {
		return commonBase.isAllEmpty();
	}
	public boolean isEmpty(String field) {
		return commonBase.isEmpty(field);
	}

	public boolean isNull(String field) {
		return commonBase.isNull(field);
	}

	public boolean isMandatoryValid() {
		return commonBase.isMandatoryValid();
	}

	public boolean isTypeValid() {
		return commonBase.isTypeValid();
	}

	public boolean isAttrValid() {
		return commonBase.isAttrValid();
	}

	public boolean isCustomValid() {
		return commonBase.isCustomValid();
	}

	public boolean isValid() {
		return commonBase.isValid();
	}

	/**
	 * Throws if the element is null or if its namespace and local name differ from those given to
	 * the constructor.
	 */
	public void read(javax.xml.soap.SOAPElement messageElement) throws ApplicationException { 
		commonBase.read(messageElement);
	}
	public hk.gov.dranetor.common.exception.ApplicationException getAppException() {
		return commonBase.getAppException();
	}
	public void setAppException(
		hk.gov
			.dranetor
			.common
			.exception
			.ApplicationException
			appException) {
		commonBase.setAppException(appException);
	}
	public Map getInternalAttrMap() {
		return commonBase.getInternalAttrMap();
	}
	public Map getInternalMap() {
		return commonBase.getInternalMap();
	}
	/**
	 * A map that is not a TreeMap is copied into one, so the caller's map is not kept.
	 */
	public void setInternalMap(Map nameValueMap) {
		commonBase.setInternalMap(nameValueMap);
	}
	public void setInternalAttrMap(Map nameAttrMap) {
		commonBase.setInternalAttrMap(nameAttrMap);
	}
	public java.util.Map getNameAttrOutMap() {
		return commonBase.getNameAttrOutMap();
	}
	public void setNameAttrOutMap(java.util.Map nameAttrOutMap) {
		commonBase.setNameAttrOutMap(nameAttrOutMap);
	}
	public java.util.Map getNameValueOutMap() {
		return commonBase.getNameValueOutMap();
	}
	public void setNameValueOutMap(java.util.Map nameValueOutMap) {
		commonBase.setNameValueOutMap(nameValueOutMap);
	}
	public String toString() {
		return commonBase.toString();
	}
	protected Object getAttr(String name) {
		return commonBase.getAttr(name);
	}
	protected Object get(String name) {
		return commonBase.get(name);
	}
	protected void set(String name, Object value) {
		commonBase.set(name,value);
	}
	protected void setAttr(String name, Object value) {
		commonBase.setAttr(name,value);
	}


	private CommonBase commonBase;
}
