/*
 * Fixes FileLogHandler to the SAT_TRACE reader ID and the PERFFORMAT formatter type, with a
 * constructor that takes no arguments.
 */
package com.ixnolor.bam.jmxadapter.sapjlog;

import com.ixnolor.bam.util.LogTypeEnumeration;

import com.sap.tc.logging.FormatterType;

/**
 * Registers single activity traces (PerfFormatter).
 */
public class SATTraceHandler extends FileLogHandler {

	public SATTraceHandler() {
		super(LogTypeEnumeration.SAT_TRACE.toString(), FormatterType.PERFFORMAT);
	}
}
