/*
 * Stand-in for the logging library's ConsoleLog (outside code, not served): writes trace lines to
 * the standard error stream.
 */
package com.sap.tc.logging;

public class ConsoleLog extends Log {

	public ConsoleLog() {
		super("console", new TraceFormatter());
	}

	protected synchronized void writeLine(String line) {
		System.err.println(line);
	}
}
