package com.ixnolor.bam.jmxadapter.sapjlog;

import com.ixnolor.bam.util.LogTypeEnumeration;

import com.sap.tc.logging.FormatterType;

/**
 * Registers trace files and plain ASCII logs (TraceFormatter).
 */
public class ASCIILogHandler extends FileLogHandler {

	public ASCIILogHandler() {
		super(LogTypeEnumeration.ASCII_LOG.toString(), FormatterType.TRACEFORMAT);
	}
}
