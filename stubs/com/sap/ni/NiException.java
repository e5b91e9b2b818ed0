/*
 * Stand-in for the NI library's NiException (outside code, not served).
 */
package com.sap.ni;

public class NiException extends Exception {

	public NiException(String message, Throwable cause) {
		super(message, cause);
	}
}
