/*
 * Fixes FileLogHandler to the SQL_TRACE reader ID and the SQLTRACEFORMAT formatter type, with a
 * constructor that takes no arguments.
 */
package com.ixnolor.bam.jmxadapter.sapjlog;

import com.ixnolor.bam.util.LogTypeEnumeration;

import com.sap.tc.logging.FormatterType;

/**
 * Registers SQL traces (SQLTraceXMLFormatter).
 */
public class SQLTraceHandler extends FileLogHandler {

	public SQLTraceHandler() {
		super(LogTypeEnumeration.SQL_TRACE.toString(), FormatterType.SQLTRACEFORMAT);
	}
}
