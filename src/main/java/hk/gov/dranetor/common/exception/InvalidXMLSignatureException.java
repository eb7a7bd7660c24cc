/*
 * Checked exception with a message and optional cause; its no-message constructor is open only to
 * subclasses and this package.
 */
package hk.gov.dranetor.common.exception;

public class InvalidXMLSignatureException extends Exception {

  public InvalidXMLSignatureException(String msg) {
	super(msg) ;
  }
  public InvalidXMLSignatureException(String msg, Throwable t) {
	super(msg, t) ;
  }

  protected InvalidXMLSignatureException() {
	super() ;
  }
}
