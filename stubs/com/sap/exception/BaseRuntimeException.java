/*
 * Stand-in for the exception library's BaseRuntimeException (outside code, not served): an
 * unchecked exception raised at a trace location.
 */
package com.sap.exception;

import com.sap.tc.logging.Location;

public class BaseRuntimeException extends RuntimeException {

	public BaseRuntimeException(Location location, String message, Throwable cause) {
		super(message, cause);
	}
}
