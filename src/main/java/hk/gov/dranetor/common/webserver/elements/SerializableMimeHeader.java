package hk.gov.dranetor.common.webserver.elements;

import java.io.Serializable;

/**
 * A MIME header (name and value) that can be serialized.
 */
public class SerializableMimeHeader implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
