/*
 * Stand-in for the logging library's LogRecord (outside code, not served): one record a log
 * writes, with the fields its formatters write and parse back. A record parsed from a line of
 * plain text has no time and severity ALL.
 */
package com.sap.tc.logging;

import java.util.Date;

public class LogRecord {

	private final Date time;
	private final int severity;
	private final String sourceName;
	private final String threadName;
	private final String id;
	private final String msgClear;

	public LogRecord(Date time, int severity, String sourceName, String threadName, String id, String msgClear) {
		this.time = time;
		this.severity = severity;
		this.sourceName = sourceName;
		this.threadName = threadName;
		this.id = id;
		this.msgClear = msgClear;
	}

	public Date getTime() {
		return time;
	}

	public int getSeverity() {
		return severity;
	}

	/** The name of the location or category that wrote the record. */
	public String getSourceName() {
		return sourceName;
	}

	public String getThreadName() {
		return threadName;
	}

	public String getId() {
		return id;
	}

	public String getMsgClear() {
		return msgClear;
	}
}
