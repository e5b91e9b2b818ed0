/*
 * Adds only the log type to AbstractLogMBean: every instance reports LVLOG_TYPE, and all other
 * attributes are inherited.
 */
package com.ixnolor.bam.jmxadapter;

import com.ixnolor.bam.util.LogTypeEnumeration;

import com.sap.tc.logging.interfaces.IReadableLog;

/**
 * The MBean of a live log.
 */
public class FileLogMBean extends AbstractLogMBean {

	public FileLogMBean(IReadableLog aLog, String aReaderID) {
		super(aLog, aReaderID);
	}

	public LogTypeEnumeration getType() {
		return LogTypeEnumeration.LVLOG_TYPE;
	}
}
