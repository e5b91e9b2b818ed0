/*
 * Stand-in for the logging library's ListFormatter (outside code, not served): the machine
 * readable list format, one record a line:
 *   #1.0#<time in ms>#<SEVERITY>#<source>#<thread>#<id>#<message>
 * with '#', '\' and line breaks escaped by '\'.
 */
package com.sap.tc.logging;

import java.util.Date;

public class ListFormatter extends Formatter {

	private static final String VERSION = "1.0";

	public FormatterType getFormatterType() {
		return FormatterType.LISTFORMAT;
	}

	public String format(LogRecord record) {
		return "#" + VERSION + "#" + record.getTime().getTime() + "#" + Severity.toString(record.getSeverity())
				+ "#" + escape(record.getSourceName(), '#') + "#" + escape(record.getThreadName(), '#')
				+ "#" + escape(record.getId(), '#') + "#" + escape(record.getMsgClear(), '#');
	}

	public LogRecord parse(String line) {
		String[] fields = split(line, '#');
		if (fields.length != 8 || !fields[0].isEmpty() || !VERSION.equals(fields[1])) {
			return null;
		}
		try {
			return new LogRecord(new Date(Long.parseLong(fields[2])), Severity.parse(fields[3]),
					fields[4], fields[5], fields[6], fields[7]);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
