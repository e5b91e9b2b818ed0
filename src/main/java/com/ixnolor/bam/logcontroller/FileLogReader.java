package com.ixnolor.bam.logcontroller;

import com.sap.tc.logging.LogRecord;
import com.sap.tc.logging.Severity;

import java.util.HashMap;

/**
 * Reads the logs that the logging library writes in any of its formats; the reader settings of
 * each format choose the columns. A record without a time (a line of a plain text log) has no
 * "time" attribute.
 */
public class FileLogReader extends AbstractBAMLogReader {

	protected HashMap createLogAttributes(LogRecord msgRecord) {
		HashMap attributes = new HashMap();
		if (msgRecord.getTime() != null) {
			attributes.put("time", new LogAttribute(msgRecord.getTime()));
		}
		attributes.put("severity", new LogAttribute(Severity.toString(msgRecord.getSeverity())));
		attributes.put("text", new LogAttribute(msgRecord.getMsgClear()));
		attributes.put("source", new LogAttribute(msgRecord.getSourceName()));
		attributes.put("thread", new LogAttribute(msgRecord.getThreadName()));
		attributes.put("id", new LogAttribute(msgRecord.getId()));
		return attributes;
	}
}
