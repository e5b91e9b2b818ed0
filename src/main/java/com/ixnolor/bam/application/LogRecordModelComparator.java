package com.ixnolor.bam.application;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredData;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders log records by their "time", the oldest first. A record without a time comes before
 * every record that has one.
 */
public class LogRecordModelComparator implements Comparator {

	public static final String TIME = "time";

	public int compare(Object aFirst, Object aSecond) {
		Date first = getTime((LogRecord) aFirst);
		Date second = getTime((LogRecord) aSecond);
		if (first == null || second == null) {
			return (first == null ? 0 : 1) - (second == null ? 0 : 1);
		}
		return first.compareTo(second);
	}

	private static Date getTime(LogRecord aLogRecord) {
		MonitoredData md = aLogRecord.getMonitoredDataByKey(TIME);
		return md == null ? null : (Date) md.getValue();
	}
}
