package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The monitored data definitions (columns) of the log records of a reader or of merged readers,
 * in column order.
 */
public class LogRecordDefinition implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final List mMonitoredDataDefinitions;

	public LogRecordDefinition(List someMonitoredDataDefinitions) {
		mMonitoredDataDefinitions = Collections.unmodifiableList(new ArrayList(someMonitoredDataDefinitions));
	}

	public List getMonitoredDataDefinitions() {
		return mMonitoredDataDefinitions;
	}
}
