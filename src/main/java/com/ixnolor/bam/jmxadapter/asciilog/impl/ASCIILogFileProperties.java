package com.ixnolor.bam.jmxadapter.asciilog.impl;

import com.ixnolor.bam.jmxadapter.util.LogFilesFromProperties;

import java.util.List;
import java.util.Properties;

/**
 * The ASCII logs a server registers at its start: the files and folders of the property ASCIILogs
 * (see LogFilesFromProperties).
 */
public class ASCIILogFileProperties {

	public static final String ASCII_LOGS_PROPERTYNAME = "ASCIILogs";

	private final LogFilesFromProperties mLogFiles;

	public ASCIILogFileProperties(Properties propertiesFromJ2EE) {
		mLogFiles = new LogFilesFromProperties(propertiesFromJ2EE, ASCII_LOGS_PROPERTYNAME);
	}

	public List getASCIILogFiles() {
		return mLogFiles.getLogFiles();
	}
}
