/*
 * Stand-in for the logging library's EventDispatcherFactory (outside code, not served): the
 * dispatcher of the JVM.
 */
package com.sap.tc.logging;

public class EventDispatcherFactory {

	private static final EventDispatcher DISPATCHER = new EventDispatcher();

	public static EventDispatcher getEventDispatcher() {
		return DISPATCHER;
	}
}
