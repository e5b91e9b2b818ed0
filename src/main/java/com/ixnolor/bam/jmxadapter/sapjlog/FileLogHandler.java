/*
 * Ties one reader ID to one formatter type. A log is accepted when its formatter type equals the
 * handler's. Its MBean is a FileLogMBean that reads it with that reader, and the reader's meta
 * data comes from the reader settings under the same ID.
 */
package com.ixnolor.bam.jmxadapter.sapjlog;

import com.ixnolor.bam.jmxadapter.AbstractLogMBean;
import com.ixnolor.bam.jmxadapter.FileLogMBean;
import com.ixnolor.bam.logcontroller.LogPropertyReader;
import com.ixnolor.bam.logcontroller.MetaDataOfReader;

import com.sap.tc.logging.FormatterType;
import com.sap.tc.logging.interfaces.IReadableLog;

/**
 * Registers the logs of one format, read by one reader of the reader settings.
 */
public class FileLogHandler extends AbstractFileLogHandler {

	private final String mReaderID;
	private final FormatterType mFormatterType;

	protected FileLogHandler(String aReaderID, FormatterType aFormatterType) {
		mReaderID = aReaderID;
		mFormatterType = aFormatterType;
		// The inherited supportedFormatID holds the string form of the formatter type.
		supportedFormatID = aFormatterType.toString();
	}

	public boolean checkFormatterType(FormatterType type) {
		return mFormatterType.equals(type);
	}

	public AbstractLogMBean createMBean(IReadableLog log) {
		return new FileLogMBean(log, mReaderID);
	}

	protected MetaDataOfReader getMetaDataOfReader() {
		return new LogPropertyReader(mReaderID).getMetaDataOfReader();
	}
}
