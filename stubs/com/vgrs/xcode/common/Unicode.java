/*
 * Stand-in for the IDN toolkit that IDNUtils calls (no registry serves it): only the members
 * IDNUtils uses. Converts between UTF-16 characters and code points.
 */
package com.vgrs.xcode.common;

public class Unicode {

  public static int[] encode(char[] input) {
    return new String(input).codePoints().toArray();
  }

  public static char[] decode(int[] input) {
    return new String(input, 0, input.length).toCharArray();
  }
}
