/*
 * Abstract base for a SOAP body element that forwards every ICommonElement operation to a private
 * CommonBase. The constructor creates that instance and passes this object to init, so validation
 * reads the subclass's getMandatoryFields, getTypeFields and getTypeClasses and reflects over its
 * public methods named with the test prefix. Concrete subclasses supply those three methods and
 * reach stored values through the protected get, set, getAttr and setAttr.
 */
package hk.gov.dranetor.common.webserver.elements;

import java.io.Serializable;
import java.util.Map;

public abstract class CommonBodyBase
	implements ICommonElement, Serializable {
	/**
	 * Arguments go to CommonBase in the same order: local name, prefix, namespace. init runs here,
	 * so the maps exist before any other call.
	 */
	public CommonBodyBase(
		String localpart,
		String prefix,
		String namespace)
		throws javax.xml.soap.SOAPException {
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
	public void read(javax.xml.soap.SOAPElement messageElement)
		throws
			hk.gov.dranetor.common.exception.ApplicationException {
		commonBase.read(messageElement);
	}

	public hk.gov.dranetor.common.exception.ApplicationException getAppException() {
		return commonBase.getAppException();
	}

	public void setAppException(hk.gov
		.dranetor
		.common
		.exception
		.ApplicationException appException) {
		commonBase.setAppException(appException);
	}

	public Map getInternalAttrMap() {
		return commonBase.getInternalAttrMap();
	}

	public Map getInternalMap() {
		return commonBase.getInternalMap();
	}

	public void setInternalAttrMap(Map nameAttrMap) {
		commonBase.setInternalAttrMap(nameAttrMap);
	}

	public void setInternalMap(Map nameValueMap) {
		commonBase.setInternalMap(nameValueMap);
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

	protected Object get(String name) {
		return commonBase.get(name);
	}

	protected Object getAttr(String name) {
		return commonBase.getAttr(name);
	}

	/**
	 * Stores the value, replacing any earlier one under the name, and marks its output flag false.
	 */
	protected void set(String name, Object value) {
		commonBase.set(name, value);
	}

	protected void setAttr(String name, Object value) {
		commonBase.setAttr(name, value);
	}

	private CommonBase commonBase;
}
