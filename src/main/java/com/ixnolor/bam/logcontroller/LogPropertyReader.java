package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.application.LogId;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewer;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;

import com.sap.tc.logging.interfaces.IReadableLog;

import java.io.IOException;

import javax.management.JMException;

/**
 * The reader settings of one reader, and the readers it creates.
 */
public class LogPropertyReader {

	private static final Logger LOG = new Logger(LogPropertyReader.class);

	private final String mReaderID;
	private final ReaderSettings mReaderSettings;

	public LogPropertyReader(String aReaderID) {
		mReaderID = aReaderID;
		try {
			mReaderSettings = ReaderSettings.getReaderSettings();
		} catch (IOException e) {
			LOG.logException(e);
			throw new BAMRuntimeException(LOG.getLocation(), e);
		}
	}

	/** The definition of the reader's records, or null for an unknown reader. */
	public LogRecordDefinition getLogRecordDefinition() {
		return mReaderSettings.getLogRecordDefinition(mReaderID);
	}

	/** The meta data of the reader, or null for an unknown reader. */
	public MetaDataOfReader getMetaDataOfReader() {
		return mReaderSettings.getMetaDataOfReader(mReaderID);
	}

	/**
	 * A reader of the reader's class over the log.
	 */
	public BAMLogReader createBAMLogReader(IReadableLog aLog) {
		try {
			AbstractBAMLogReader reader = (AbstractBAMLogReader) Class.forName(getMetaDataOfReader().getReaderClassName())
					.getDeclaredConstructor().newInstance();
			reader.init(mReaderID, aLog);
			return reader;
		} catch (ReflectiveOperationException e) {
			LOG.logException(e);
			throw new BAMRuntimeException(LOG.getLocation(), "PROBLEM_INSTANTIATING_CLASS",
					new Object[] { getMetaDataOfReader().getReaderClassName() }, e);
		}
	}

	/**
	 * A reader of its own over a log of this server, from the log's MBean.
	 */
	public static BAMLogReader getBAMLogReader(LogDescriptor aLogDescriptor) {
		try {
			return (BAMLogReader) LogViewer.getLVServer().getMBeanServer().invoke(aLogDescriptor.getObjectName(),
					"createBAMLogReader", new Object[] { new LogId(aLogDescriptor.getObjectName()) },
					new String[] { LogId.class.getName() });
		} catch (JMException e) {
			LOG.logException(e);
			throw new BAMRuntimeException(LOG.getLocation(), e);
		}
	}
}
