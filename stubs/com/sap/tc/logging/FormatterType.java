/*
 * Stand-in for the logging library's FormatterType (outside code, not served): the format a
 * formatter writes, named by the formatter.
 */
package com.sap.tc.logging;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FormatterType implements Serializable {

	public static final FormatterType LISTFORMAT = new FormatterType("ListFormatter");
	public static final FormatterType TRACEFORMAT = new FormatterType("TraceFormatter");
	public static final FormatterType PERFFORMAT = new FormatterType("PerfFormatter");
	public static final FormatterType SQLTRACEFORMAT = new FormatterType("SQLTraceXMLFormatter");
	/** The format of a file whose header names no formatter. */
	public static final FormatterType UNDEFINEDFORMAT = new FormatterType("UndefinedFormat");
	/** The formats the formatters write. */
	public static final List ALLTYPES = Collections.unmodifiableList(Arrays.asList(
			new FormatterType[] { LISTFORMAT, TRACEFORMAT, PERFFORMAT, SQLTRACEFORMAT }));

	private final String name;

	private FormatterType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	/** The same constant in the JVM that reads a serialized type. */
	private Object readResolve() {
		for (int i = 0; i < ALLTYPES.size(); i++) {
			if (ALLTYPES.get(i).toString().equals(name)) {
				return ALLTYPES.get(i);
			}
		}
		return UNDEFINEDFORMAT;
	}
}
