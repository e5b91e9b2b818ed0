/*
 * Stand-in for the logging library's ReleaseLogEvent (outside code, not served): a file log was
 * closed and its files released.
 */
package com.sap.tc.logging;

public class ReleaseLogEvent {

	private final FileLog fileLog;

	public ReleaseLogEvent(FileLog fileLog) {
		this.fileLog = fileLog;
	}

	public FileLog getFileLog() {
		return fileLog;
	}
}
