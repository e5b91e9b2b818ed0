package com.ixnolor.bam.jmxadapter;

import com.ixnolor.bam.util.LogTypeEnumeration;

import com.sap.tc.logging.interfaces.IReadableLog;

/**
 * The MBean of an archived log, the files of a released log in its archive directory.
 */
public class ArchiveLogMBean extends AbstractLogMBean {

	private final ArchiveInfo mArchiveInfo;

	public ArchiveLogMBean(IReadableLog aLog, String aReaderID, ArchiveInfo anArchiveInfo) {
		super(aLog, aReaderID);
		mArchiveInfo = anArchiveInfo;
	}

	public LogTypeEnumeration getType() {
		return LogTypeEnumeration.ARCHIVE_TYPE;
	}

	public String toString() {
		return getLogName() + " archived " + mArchiveInfo;
	}
}
