package com.ixnolor.bam.application;

import com.ixnolor.bam.application.logdepot.LogDepot;

import java.util.List;

/**
 * Registers files of a log depot's node to be monitored, through the node's LogDirectory.
 */
public class MonitorableFileHandler {

	private static final String[] STRING = { String.class.getName() };

	private final LogDepot mLogDepot;

	public MonitorableFileHandler(LogDepot aLogDepot) {
		mLogDepot = aLogDepot;
	}

	public LogDepot getLogDepot() {
		return mLogDepot;
	}

	/** The name of the formatter a file of the node was written with, or UndefinedFormat. */
	public String getFormatterType(String aFileName) {
		return (String) mLogDepot.invokeLogDirectory("getFormatterType", new Object[] { aFileName }, STRING);
	}

	/** The files of the node that may be monitored and match a query with "**", "*" and "?". */
	public List getMonitorableFiles(String aQuery) {
		return (List) mLogDepot.invokeLogDirectory("getMonitorableFiles", new Object[] { aQuery }, STRING);
	}

	/** The folders of the node whose files may be monitored. */
	public List getMonitorablePaths() {
		return (List) mLogDepot.invokeLogDirectory("getMonitorablePaths", new Object[0], new String[0]);
	}

	/** Registers a file in a format; the user may take it away again. */
	public LogRegistrationResult register(String aFileName, String aFormat) {
		return (LogRegistrationResult) mLogDepot.invokeLogDirectory("registerToMonitor",
				new Object[] { aFileName, aFormat, null, new User("Removable") },
				new String[] { String.class.getName(), String.class.getName(), String.class.getName(), User.class.getName() });
	}
}
