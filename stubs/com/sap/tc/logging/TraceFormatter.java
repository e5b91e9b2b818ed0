/*
 * Stand-in for the logging library's TraceFormatter (outside code, not served): readable trace
 * lines,
 *   yyyy-MM-dd HH:mm:ss.SSS SEVERITY [thread] source {id}: message
 * with line breaks of the message escaped. Reading plain ASCII logs, a line in another form
 * is no record of its own.
 */
package com.sap.tc.logging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TraceFormatter extends Formatter {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final Pattern LINE = Pattern.compile(
			"(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}) ([A-Z]+) \\[(.*?)\\] (\\S*) \\{(.*?)\\}: (.*)");

	public FormatterType getFormatterType() {
		return FormatterType.TRACEFORMAT;
	}

	public String format(LogRecord record) {
		return new SimpleDateFormat(TIME_FORMAT).format(record.getTime()) + " "
				+ Severity.toString(record.getSeverity()) + " [" + record.getThreadName() + "] "
				+ record.getSourceName() + " {" + record.getId() + "}: " + escape(record.getMsgClear(), '\\');
	}

	public LogRecord parse(String line) {
		Matcher matcher = LINE.matcher(line);
		if (!matcher.matches()) {
			return null;
		}
		try {
			return new LogRecord(new SimpleDateFormat(TIME_FORMAT).parse(matcher.group(1)),
					Severity.parse(matcher.group(2)), matcher.group(4), matcher.group(3), matcher.group(5),
					unescape(matcher.group(6)));
		} catch (ParseException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
