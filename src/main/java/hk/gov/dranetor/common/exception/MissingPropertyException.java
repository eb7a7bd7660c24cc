/*
 * A checked exception that carries the name of the missing property next to its message;
 * getPropertyName reads the name back.
 */
package hk.gov.dranetor.common.exception;

/**
 * Thrown when a mandatory property is absent.
 */
public class MissingPropertyException extends Exception {

  private final String propertyName;

  public MissingPropertyException(String message, String propertyName) {
    super(message);
    this.propertyName = propertyName;
  }

  public String getPropertyName() {
    return propertyName;
  }
}
