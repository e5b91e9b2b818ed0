/*
 * Stand-in for the logging library's PerfFormatter (outside code, not served): the SAT
 * (single activity) trace, one record a line of '|'-separated fields:
 *   SAT|<time in ms>|<SEVERITY>|<thread>|<source>|<id>|<message>
 */
package com.sap.tc.logging.perf;

import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.FormatterType;
import com.sap.tc.logging.LogRecord;
import com.sap.tc.logging.Severity;

import java.util.Date;

public class PerfFormatter extends Formatter {

	public FormatterType getFormatterType() {
		return FormatterType.PERFFORMAT;
	}

	public String format(LogRecord record) {
		return "SAT|" + record.getTime().getTime() + "|" + Severity.toString(record.getSeverity()) + "|"
				+ escape(record.getThreadName(), '|') + "|" + escape(record.getSourceName(), '|') + "|"
				+ escape(record.getId(), '|') + "|" + escape(record.getMsgClear(), '|');
	}

	public LogRecord parse(String line) {
		String[] fields = split(line, '|');
		if (fields.length != 7 || !"SAT".equals(fields[0])) {
			return null;
		}
		try {
			return new LogRecord(new Date(Long.parseLong(fields[1])), Severity.parse(fields[2]),
					fields[4], fields[3], fields[5], fields[6]);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
