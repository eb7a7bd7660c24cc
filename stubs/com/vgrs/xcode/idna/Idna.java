/*
 * Stand-in for the IDN toolkit that IDNUtils calls (no registry serves it): only the members
 * IDNUtils uses. The IDNA conversion (nameprep and punycode) is done by java.net.IDN.
 */
package com.vgrs.xcode.idna;

import java.net.IDN;

import com.vgrs.xcode.util.XcodeException;

public class Idna {

  public Idna(Punycode punycode, Nameprep nameprep) {
  }

  /** Converts a domain given as code points to its ASCII (xn--) form. */
  public char[] domainToAscii(int[] input) throws XcodeException {
    try {
      return IDN.toASCII(new String(input, 0, input.length)).toCharArray();
    } catch (IllegalArgumentException e) {
      throw new XcodeException("Cannot convert domain to ASCII", e);
    }
  }

  /** Converts an ASCII (xn--) domain to code points of its Unicode form. */
  public int[] domainToUnicode(char[] input) throws XcodeException {
    try {
      return IDN.toUnicode(new String(input)).codePoints().toArray();
    } catch (IllegalArgumentException e) {
      throw new XcodeException("Cannot convert domain to Unicode", e);
    }
  }
}
