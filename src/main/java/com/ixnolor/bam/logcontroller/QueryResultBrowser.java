package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.application.RecordSource;
import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.queryexpr.LogQueryExpression;

import java.util.List;

/**
 * A query session on the LogControllerFacade of a log depot: the records of its logs, merged by
 * time and filtered by the expression, page by page.
 */
public class QueryResultBrowser implements RecordSource {

	private static final String[] PAGE = { LogQuerySession.class.getName(), "int" };
	private static final String[] SESSION = { LogQuerySession.class.getName() };

	private final LogDepot mLogDepot;
	private final LogQuerySession mSession;

	/**
	 * @param someLogDescriptors logs of the depot
	 */
	public QueryResultBrowser(LogDepot aLogDepot, List someLogDescriptors, LogQueryExpression anExpression) {
		mLogDepot = aLogDepot;
		mSession = (LogQuerySession) aLogDepot.invokeFacade("createLogQuerySession",
				new Object[] { someLogDescriptors, anExpression, new DownloadSpecs(0, false) },
				new String[] { List.class.getName(), LogQueryExpression.class.getName(), DownloadSpecs.class.getName() });
	}

	private LogQueryResultset page(String anOperation, int numRecords) {
		return (LogQueryResultset) mLogDepot.invokeFacade(anOperation, new Object[] { mSession, Integer.valueOf(numRecords) }, PAGE);
	}

	public LogRecordDefinition getLogRecordDefinition() {
		return (LogRecordDefinition) mLogDepot.invokeFacade("getLogRecordDefinition", new Object[] { mSession }, SESSION);
	}

	public LogQueryResultset getOldest(int numRecords) {
		return page("getOldest", numRecords);
	}

	public LogQueryResultset getLatest(int numRecords) {
		return page("getLatest", numRecords);
	}

	public LogQueryResultset getNext(int numRecords) {
		return page("getNext", numRecords);
	}

	public LogQueryResultset getPrevious(int numRecords) {
		return page("getPrevious", numRecords);
	}

	/** Stops the query the server is running for the session. */
	public void stopBrowsing() {
		mLogDepot.invokeFacade("stopRunning", new Object[] { mSession }, SESSION);
	}

	public void close() {
		mLogDepot.invokeFacade("closeLogQuerySession", new Object[] { mSession }, SESSION);
	}
}
