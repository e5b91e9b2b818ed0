package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A log record as the log viewer shows it: its monitored data and the definition of its columns.
 * Two records are equal when their monitored data are.
 */
public class LogRecord implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final List mMonitoredData;
	private final LogRecordDefinition mLogRecordDefinition;

	public LogRecord(List someMonitoredData, LogRecordDefinition aLogRecordDefinition) {
		mMonitoredData = Collections.unmodifiableList(new ArrayList(someMonitoredData));
		mLogRecordDefinition = aLogRecordDefinition;
	}

	/**
	 * The record in the columns of another definition, e.g. the combined definition of merged
	 * logs: one monitored data per column, without a value where the record has none.
	 */
	public LogRecord(LogRecord aLogRecord, LogRecordDefinition aLogRecordDefinition) {
		List monitoredData = new ArrayList();
		Iterator itr = aLogRecordDefinition.getMonitoredDataDefinitions().iterator();
		while (itr.hasNext()) {
			MonitoredDataDefinition mdd = (MonitoredDataDefinition) itr.next();
			MonitoredData md = aLogRecord.getMonitoredDataByKey(mdd.getMonitoredDataDefinitionID());
			monitoredData.add(md != null ? md : new MonitoredData(null, mdd));
		}
		mMonitoredData = Collections.unmodifiableList(monitoredData);
		mLogRecordDefinition = aLogRecordDefinition;
	}

	public List getMonitoredData() {
		return mMonitoredData;
	}

	public MonitoredData getMonitoredDataAt(int anIndex) {
		return (MonitoredData) mMonitoredData.get(anIndex);
	}

	/**
	 * The monitored data of the definition with the given ID, or null.
	 */
	public MonitoredData getMonitoredDataByKey(String anID) {
		Iterator itr = mMonitoredData.iterator();
		while (itr.hasNext()) {
			MonitoredData md = (MonitoredData) itr.next();
			if (md.getDefinition().getMonitoredDataDefinitionID().equals(anID)) {
				return md;
			}
		}
		return null;
	}

	public boolean equals(Object anObject) {
		return anObject instanceof LogRecord && mMonitoredData.equals(((LogRecord) anObject).mMonitoredData);
	}

	public int hashCode() {
		return mMonitoredData.hashCode();
	}

	public String toString() {
		return mMonitoredData.toString();
	}
}
