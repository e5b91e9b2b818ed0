package com.ixnolor.bam.jmxadapter.util;

import com.ixnolor.bam.application.LogRegistrationResult;
import com.ixnolor.bam.application.User;

import java.util.List;
import java.util.Set;

/**
 * The management interface of the log directory: the files that may be monitored, and the logs
 * registered to be monitored, which the directory file keeps for the next start.
 */
public interface LogDirectoryMBean {

	/** The name of the formatter a file was written with, or UndefinedFormat. */
	String getFormatterType(String logFileName);

	/** The monitorable files that match a query with "**", "*" and "?". */
	List getMonitorableFiles(String query);

	List getMonitorablePaths();

	LogRegistrationResult registerToMonitor(String file, String format, String clusterNodeID, User user);

	LogRegistrationResult registerToMonitor(String file, String format, int limit, int count,
			String clusterNodeID, User user);

	LogRegistrationResult registerToMonitor(String file, String format, int limit, int count,
			String clusterNodeID, User user, boolean fromLogDirectory);

	/** Registers the logs of the directory file that LogDirectoryReadFromFile names. */
	List registerLogsFromLogDirectory(User user, Boolean fromLogging);

	List parseAndRegisterLogsFromLogDirectory(String logDirectory, String clusterNodeID, User user);

	/** Pairs of archive directory and log pattern, for the log pattern given. */
	Set getArchiveDirectories(String logPattern);
}
