/*
 * Stand-in for the NI library's constants (outside code, not served).
 */
package com.sap.ni;

public class NI {

	/** Talk mode: the connection carries the application's own bytes. */
	public static final int NI_TALK_NATIVE2 = 2;
}
