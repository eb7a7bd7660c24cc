/*
 * Stand-in for the IDN toolkit that IDNUtils calls (no registry serves it): only the members
 * IDNUtils uses. Nameprep itself is applied by java.net.IDN inside Idna.
 */
package com.vgrs.xcode.idna;

public class Nameprep {
}
