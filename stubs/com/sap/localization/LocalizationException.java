/*
 * Stand-in for the localization library's LocalizationException (outside code, not served):
 * a message text could not be found or formatted.
 */
package com.sap.localization;

public class LocalizationException extends Exception {

	public LocalizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
