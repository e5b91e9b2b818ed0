package com.ixnolor.bam.util;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The types of logs: the readers of the log formats, and the types under which log MBeans are
 * registered. toString gives the name used in object names, reader settings and the socket
 * protocol.
 */
public class LogTypeEnumeration implements Serializable {

	private static int nextOrdinal = 0;

	public static final LogTypeEnumeration LVLOG_TYPE = new LogTypeEnumeration("LVLog");
	public static final LogTypeEnumeration ARCHIVE_TYPE = new LogTypeEnumeration("ArchiveLog");
	public static final LogTypeEnumeration SAPJLOG = new LogTypeEnumeration("SAPJLog");
	public static final LogTypeEnumeration ASCII_LOG = new LogTypeEnumeration("ASCIILog");
	public static final LogTypeEnumeration SAT_TRACE = new LogTypeEnumeration("SATTrace");
	public static final LogTypeEnumeration SQL_TRACE = new LogTypeEnumeration("SQLTrace");

	private static final LogTypeEnumeration[] VALUES = { LVLOG_TYPE, ARCHIVE_TYPE, SAPJLOG, ASCII_LOG, SAT_TRACE, SQL_TRACE };

	private final transient String mName;
	private final int ordinal = nextOrdinal++;

	protected LogTypeEnumeration(String aName) {
		mName = aName;
	}

	public String toString() {
		return mName;
	}

	Object readResolve() throws ObjectStreamException {
		return VALUES[ordinal]; // Canonicalize
	}
}
