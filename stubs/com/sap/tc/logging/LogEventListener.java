/*
 * Stand-in for the logging library's listener of log events (outside code, not served).
 */
package com.sap.tc.logging;

public interface LogEventListener {

	void handleEvent(NewLogEvent event);

	void handleEvent(ReleaseLogEvent event);

	void handleEvent(RemoveLogEvent event);
}
