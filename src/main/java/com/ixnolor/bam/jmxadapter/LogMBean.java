package com.ixnolor.bam.jmxadapter;

import com.ixnolor.bam.application.LogId;
import com.ixnolor.bam.application.User;
import com.ixnolor.bam.logcontroller.BAMLogReader;
import com.ixnolor.bam.util.LogTypeEnumeration;

import java.util.Map;

/**
 * The management interface of a log's MBean.
 */
public interface LogMBean {

	String getLogName();

	String getLogPath();

	/** The ID of the reader that reads the log. */
	String getLogType();

	String getFormatterType();

	String getSeverity();

	void setSeverity(String severity);

	String getEncoding();

	void setEncoding(String encoding);

	int getFileCount();

	int getFileLimit();

	long getLength();

	long getLastModified();

	User getUser();

	LogTypeEnumeration getType();

	/** The description of each attribute, by its name. */
	Map getAttributeDescriptions();

	void changeUser(User user);

	/** A reader of its own over the log, for a query session. */
	BAMLogReader createBAMLogReader(LogId logId);
}
