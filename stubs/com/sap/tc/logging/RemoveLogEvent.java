/*
 * Stand-in for the logging library's RemoveLogEvent (outside code, not served): a log was removed
 * from a location or category.
 */
package com.sap.tc.logging;

public class RemoveLogEvent {

	private final Log log;

	public RemoveLogEvent(Log log) {
		this.log = log;
	}

	public Log getRemoveLog() {
		return log;
	}
}
