package com.ixnolor.bam.jmxadapter.sapjlog;

import com.ixnolor.bam.util.LogTypeEnumeration;

import com.sap.tc.logging.FormatterType;

/**
 * Registers logs in the list format (ListFormatter).
 */
public class SAPJLogHandler extends FileLogHandler {

	public SAPJLogHandler() {
		super(LogTypeEnumeration.SAPJLOG.toString(), FormatterType.LISTFORMAT);
	}
}
