package com.ixnolor.bam.logcontroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Builds log records the way the readers do: one MonitoredData per definition of the reader's
 * LogRecordDefinition (time, severity, text).
 */
public class Records {

	public static final MonitoredDataDefinition TIME = definition("time", "Date", false);
	public static final MonitoredDataDefinition SEVERITY = definition("severity", "String", false);
	/** the only fast searchable one, as the message text of a log */
	public static final MonitoredDataDefinition TEXT = definition("text", "String", true);
	public static final LogRecordDefinition DEFINITION =
			new LogRecordDefinition(Arrays.asList(TIME, SEVERITY, TEXT));

	private static MonitoredDataDefinition definition(String id, String type, boolean fastSearchable) {
		return new MonitoredDataDefinition(id, type, new ArrayList(), true, true, fastSearchable,
				"Normal", id, "", 1, 10, false);
	}

	public static LogRecord record(long time, String severity, String text) {
		List md = new ArrayList();
		md.add(new MonitoredData(new Date(time), TIME));
		md.add(new MonitoredData(severity, SEVERITY));
		md.add(new MonitoredData(text, TEXT));
		return new LogRecord(md, DEFINITION);
	}
}
