/*
 * Plain checked exception with an optional message and no extra state.
 */
package hk.gov.dranetor.common.exception;

public class InvalidDateException extends Exception {

  public InvalidDateException() {
	super();
  }

  public InvalidDateException(String msg) {
	super(msg);
  }
}
