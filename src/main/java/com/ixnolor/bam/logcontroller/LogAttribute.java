package com.ixnolor.bam.logcontroller;

/**
 * A raw value a reader takes from a record of the logging library, before it becomes the
 * monitored data of a log record.
 */
public class LogAttribute {

	private final Object mValue;

	public LogAttribute(Object aValue) {
		mValue = aValue;
	}

	public Object getValue() {
		return mValue;
	}
}
