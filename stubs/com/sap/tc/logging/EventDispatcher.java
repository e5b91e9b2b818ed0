/*
 * Stand-in for the logging library's EventDispatcher (outside code, not served): hands the events
 * of logs created, released and removed to its listeners.
 */
package com.sap.tc.logging;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {

	private final List listeners = new ArrayList();

	EventDispatcher() {
	}

	public synchronized void addListener(LogEventListener listener) {
		listeners.add(listener);
	}

	void dispatch(Object event) {
		Object[] current;
		synchronized (this) {
			current = listeners.toArray();
		}
		for (int i = 0; i < current.length; i++) {
			LogEventListener listener = (LogEventListener) current[i];
			if (event instanceof NewLogEvent) {
				listener.handleEvent((NewLogEvent) event);
			} else if (event instanceof ReleaseLogEvent) {
				listener.handleEvent((ReleaseLogEvent) event);
			} else {
				listener.handleEvent((RemoveLogEvent) event);
			}
		}
	}
}
