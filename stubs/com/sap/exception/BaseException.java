/*
 * Stand-in for the exception library's BaseException (outside code, not served): a checked
 * exception raised at a trace location.
 */
package com.sap.exception;

import com.sap.tc.logging.Location;

public class BaseException extends Exception {

	public BaseException(Location location, Throwable cause) {
		super(cause);
	}

	public BaseException(Location location, String message, Throwable cause) {
		super(message, cause);
	}
}
