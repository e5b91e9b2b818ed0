/*
 * Stand-in for the logging library's NewLogEvent (outside code, not served): a log was added to a
 * location or category for the first time.
 */
package com.sap.tc.logging;

public class NewLogEvent {

	private final Log log;

	public NewLogEvent(Log log) {
		this.log = log;
	}

	public Log getNewLog() {
		return log;
	}
}
