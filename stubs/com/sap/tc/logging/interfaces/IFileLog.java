/*
 * Stand-in for the logging library's IFileLog (outside code, not served): a log's files.
 */
package com.sap.tc.logging.interfaces;

import java.io.IOException;

public interface IFileLog {

	String getPattern();

	/** The folder of the pattern, or null for a pattern without one. */
	String getParent();

	/** The file written last. */
	String getFileName();

	int getLimit();

	int getCnt();

	long getFileLength() throws IOException;
}
