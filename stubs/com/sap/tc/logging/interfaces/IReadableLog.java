/*
 * Stand-in for the logging library's IReadableLog (outside code, not served): reads a log's
 * records across its files, from either end or on from the record read last. Previous records
 * come newest first. A log none of whose files exists throws FileNotFoundException.
 */
package com.sap.tc.logging.interfaces;

import java.io.IOException;

public interface IReadableLog {

	ILoggingResultSet readOldestMsgRecords(int count) throws IOException;

	ILoggingResultSet readLatestMsgRecords(int count) throws IOException;

	ILoggingResultSet readNextMsgRecords(int count) throws IOException;

	ILoggingResultSet readPrevMsgRecords(int count) throws IOException;

	/** The next record that contains one of the strings. */
	ILoggingResultSet getNextMatch(String[] strings, boolean ignoreCase) throws IOException;

	/** The previous record that contains one of the strings. */
	ILoggingResultSet getPreviousMatch(String[] strings, boolean ignoreCase) throws IOException;

	/** Another reader of the same log, at no position yet. */
	IReadableLog createReadableLog();

	/** Whether severity and encoding are those of a log that is written. */
	boolean areLoggingAttributesEditable();

	long getLastModified() throws IOException;
}
