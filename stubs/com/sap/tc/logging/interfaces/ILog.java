/*
 * Stand-in for the logging library's ILog (outside code, not served): a log's settings.
 */
package com.sap.tc.logging.interfaces;

import com.sap.tc.logging.Formatter;

public interface ILog {

	Formatter getFormatter();

	void setFormatter(Formatter formatter);

	/** The first line of the log's file when it names the formatter, else null. */
	String getHeader();

	int getEffectiveSeverity();

	void setEffectiveSeverity(int severity);

	String getEncoding();

	void setEncoding(String encoding);

	int getNumberOfLogRecordsWritten();

	void close();
}
