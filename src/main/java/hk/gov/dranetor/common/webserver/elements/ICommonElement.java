/*
 * Contract that CommonBase drives validation through: the field-list getters feed its mandatory
 * and type checks, and getAppException reports the failure recorded by the last check.
 */
package hk.gov.dranetor.common.webserver.elements;

import hk.gov.dranetor.common.exception.ApplicationException;

import java.util.Map;

public interface ICommonElement {
	public String[] getMandatoryFields();
	public String[] getTypeFields();
	public Class[] getTypeClasses();
	
	public boolean isValid();
	public boolean isMandatoryValid();
	public boolean isTypeValid();
    public boolean isAttrValid();
	public boolean isCustomValid();
	
	public ApplicationException getAppException();

    public Map getInternalMap();
	public void setInternalMap(java.util.Map nameValueMap);
}
