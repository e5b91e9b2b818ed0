package com.ixnolor.bam.util;

/**
 * The types of logs: the readers of the log formats, and the types under which log MBeans are
 * registered. toString gives the name used in object names, reader settings and the socket
 * protocol.
 */
public enum LogTypeEnumeration {

	LVLOG_TYPE("LVLog"),
	ARCHIVE_TYPE("ArchiveLog"),
	SAPJLOG("SAPJLog"),
	ASCII_LOG("ASCIILog"),
	SAT_TRACE("SATTrace"),
	SQL_TRACE("SQLTrace");

	private final String mName;

	LogTypeEnumeration(String aName) {
		mName = aName;
	}

	public String toString() {
		return mName;
	}
}
