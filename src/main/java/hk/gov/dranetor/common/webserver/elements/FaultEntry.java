/*
 * A serializable bean for one SOAP fault, with a getter and setter per field and no other logic.
 * faultActor, faultCode, faultString and detailTimestamp have no default and no null guard, so
 * each stays null until it is set, and its setter stores null as given. toString prints all eight
 * fields in declaration order, showing a null one as the word null.
 */
package hk.gov.dranetor.common.webserver.elements;

import java.io.Serializable;
import java.util.Date;

/**
 * A SOAP fault: actor, code and string, with the ScopesFault detail (timestamp, originator,
 * category, code, description). The detail strings are never null (they start empty, and null is
 * kept as empty), as SoapUtils.addFault writes each one as a text node.
 */
public class FaultEntry implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as the
   * fields stay compatible.
   */
  private static final long serialVersionUID = 1L;

  private String faultActor;
  private String faultCode;
  private String faultString;
  /**
   * The setter stores the caller's Date object itself, so later changes to that Date show up here.
   */
  private Date detailTimestamp;
  private String detailOriginator = "";
  private String detailCategory = "";
  private String detailCode = "";
  private String detailDescription = "";

  public String getFaultActor() {
    return faultActor;
  }

  public void setFaultActor(String faultActor) {
    this.faultActor = faultActor;
  }

  public String getFaultCode() {
    return faultCode;
  }

  public void setFaultCode(String faultCode) {
    this.faultCode = faultCode;
  }

  public String getFaultString() {
    return faultString;
  }

  public void setFaultString(String faultString) {
    this.faultString = faultString;
  }

  public Date getDetailTimestamp() {
    return detailTimestamp;
  }

  public void setDetailTimestamp(Date detailTimestamp) {
    this.detailTimestamp = detailTimestamp;
  }

  public String getDetailOriginator() {
    return detailOriginator;
  }

  public void setDetailOriginator(String detailOriginator) {
    // Null becomes an empty string, so the getter returns "" rather than null. The other three
    // detail setters do the same.
    this.detailOriginator = (detailOriginator == null) ? "" : detailOriginator;
  }

  public String getDetailCategory() {
    return detailCategory;
  }

  public void setDetailCategory(String detailCategory) {
    this.detailCategory = (detailCategory == null) ? "" : detailCategory;
  }

  public String getDetailCode() {
    return detailCode;
  }

  public void setDetailCode(String detailCode) {
    this.detailCode = (detailCode == null) ? "" : detailCode;
  }

  public String getDetailDescription() {
    return detailDescription;
  }

  public void setDetailDescription(String detailDescription) {
    this.detailDescription = (detailDescription == null) ? "" : detailDescription;
  }

  public String toString() {
    return "FaultEntry[faultActor=" + faultActor + ", faultCode=" + faultCode
        + ", faultString=" + faultString + ", detailTimestamp=" + detailTimestamp
        + ", detailOriginator=" + detailOriginator + ", detailCategory=" + detailCategory
        + ", detailCode=" + detailCode + ", detailDescription=" + detailDescription + "]";
  }
}
