/*
 * Stand-in for the logging library's Severity (outside code, not served): the severity levels,
 * ordered from the most to the least verbose, parsed from and printed as their upper-case names.
 */
package com.sap.tc.logging;

public class Severity {

	public static final int ALL = 0;
	public static final int DEBUG = 100;
	public static final int INFO = 300;
	public static final int WARNING = 400;
	public static final int ERROR = 500;
	public static final int FATAL = 600;
	public static final int NONE = 700;

	private static final int[] LEVELS = { ALL, DEBUG, INFO, WARNING, ERROR, FATAL, NONE };
	private static final String[] NAMES = { "ALL", "DEBUG", "INFO", "WARNING", "ERROR", "FATAL", "NONE" };

	/**
	 * @throws IllegalArgumentException for a name that is not one of the upper-case level names
	 */
	public static int parse(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return LEVELS[i];
			}
		}
		throw new IllegalArgumentException("Unknown severity: " + name);
	}

	public static String toString(int severity) {
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i] == severity) {
				return NAMES[i];
			}
		}
		return String.valueOf(severity);
	}
}
