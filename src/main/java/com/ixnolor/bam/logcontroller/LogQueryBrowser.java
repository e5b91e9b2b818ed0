package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.application.MergeEngine;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Browses the records of the logs of a query session, merged by time and filtered by the session's
 * expression, page by page.
 */
public class LogQueryBrowser {

	private static final Logger LOG = new Logger(LogQueryBrowser.class);

	private final LogQueryExpression mLogQueryExpression;
	private final List mRecordSources = new ArrayList();
	private final MergeEngine mMergeEngine;

	/**
	 * @param someBAMLogReaders one reader of its own for each log
	 */
	public LogQueryBrowser(LogQueryExpression aLogQueryExpression, List someBAMLogReaders, DownloadSpecs aDownloadSpecs) {
		mLogQueryExpression = aLogQueryExpression;
		DownloadSpecs downloadSpecs = aDownloadSpecs != null ? aDownloadSpecs : new DownloadSpecs(0, false);
		for (Iterator itr = someBAMLogReaders.iterator(); itr.hasNext();) {
			// An expression keeps where it found its monitored data in the first record it
			// evaluated, and the logs may hold them in other places: each log gets its own copy.
			mRecordSources.add(new BAMLogReaderRecordSource((BAMLogReader) itr.next(),
					copy(aLogQueryExpression), downloadSpecs));
		}
		mMergeEngine = new MergeEngine(mRecordSources, downloadSpecs);
	}

	private static LogQueryExpression copy(LogQueryExpression anExpression) {
		if (anExpression == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(anExpression);
			out.close();
			return (LogQueryExpression) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException e) {
			throw new BAMRuntimeException(LOG.getLocation(), e);
		} catch (ClassNotFoundException e) {
			throw new BAMRuntimeException(LOG.getLocation(), e);
		}
	}

	public LogQueryExpression getLogQueryExpression() {
		return mLogQueryExpression;
	}

	public LogRecordDefinition getLogRecordDefinition() {
		return mMergeEngine.getLogRecordDefinition();
	}

	public LogQueryResultset getOldest(int numRecords) {
		return mMergeEngine.getOldest(numRecords);
	}

	public LogQueryResultset getLatest(int numRecords) {
		return mMergeEngine.getLatest(numRecords);
	}

	public LogQueryResultset getNext(int numRecords) {
		return mMergeEngine.getNext(numRecords);
	}

	public LogQueryResultset getPrevious(int numRecords) {
		return mMergeEngine.getPrevious(numRecords);
	}

	public void stopRunning() {
		mMergeEngine.stopBrowsing();
	}

	public void closeBrowser() {
		for (Iterator itr = mRecordSources.iterator(); itr.hasNext();) {
			((BAMLogReaderRecordSource) itr.next()).close();
		}
	}
}
