/*
 * Stand-in for the IDN toolkit that IDNUtils calls (no registry serves it): only the members
 * IDNUtils uses.
 */
package com.vgrs.xcode.common;

public class Utf16 {

  /** True when every character is 7-bit ASCII. */
  public static boolean isAscii(char[] input) {
    for (char c : input) {
      if (c > 0x7f) {
        return false;
      }
    }
    return true;
  }
}
