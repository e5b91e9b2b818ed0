/*
 * Stand-in for the logging library's ILoggingResultSet (outside code, not served): the records of
 * one read, or the exception that ended it.
 */
package com.sap.tc.logging.interfaces;

import java.util.List;

public interface ILoggingResultSet {

	boolean isValid();

	Exception getException();

	int getSize();

	/** com.sap.tc.logging.LogRecord objects. */
	List getResults();
}
