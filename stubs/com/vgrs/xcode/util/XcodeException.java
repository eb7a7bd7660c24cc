/*
 * Stand-in for the IDN toolkit that IDNUtils calls (no registry serves it): only the members
 * IDNUtils uses. Thrown when a domain cannot be converted.
 */
package com.vgrs.xcode.util;

public class XcodeException extends Exception {

  public XcodeException(String message, Throwable cause) {
    super(message, cause);
  }
}
