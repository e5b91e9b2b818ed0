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
	private boolean mForward;	// the direction of the page read last
	private boolean mRead;		// whether the session has returned a record since it was set to an end

	/**
	 * @param someLogDescriptors logs of the depot
	 */
	public QueryResultBrowser(LogDepot aLogDepot, List someLogDescriptors, LogQueryExpression anExpression) {
		mLogDepot = aLogDepot;
		mSession = (LogQuerySession) aLogDepot.invokeFacade("createLogQuerySession",
				new Object[] { someLogDescriptors, anExpression, new DownloadSpecs(0, false) },
				new String[] { List.class.getName(), LogQueryExpression.class.getName(), DownloadSpecs.class.getName() });
	}

	/**
	 * Turning around, the session offers the record it returned last again; a RecordSource goes on
	 * from it, as the readers do, so that record is dropped.
	 */
	private LogQueryResultset page(String anOperation, int numRecords, boolean isForward) {
		boolean turn = mRead && isForward != mForward;
		LogQueryResultset result = (LogQueryResultset) mLogDepot.invokeFacade(anOperation,
				new Object[] { mSession, Integer.valueOf(turn ? numRecords + 1 : numRecords) }, PAGE);
		if (turn && result.size() > 0) {
			result.getResult().remove(0);
		}
		mForward = isForward;
		mRead = mRead || result.size() > 0;
		return result;
	}

	public LogRecordDefinition getLogRecordDefinition() {
		return (LogRecordDefinition) mLogDepot.invokeFacade("getLogRecordDefinition", new Object[] { mSession }, SESSION);
	}

	public LogQueryResultset getOldest(int numRecords) {
		mRead = false;
		return page("getOldest", numRecords, true);
	}

	public LogQueryResultset getLatest(int numRecords) {
		mRead = false;
		return page("getLatest", numRecords, false);
	}

	public LogQueryResultset getNext(int numRecords) {
		return page("getNext", numRecords, true);
	}

	public LogQueryResultset getPrevious(int numRecords) {
		return page("getPrevious", numRecords, false);
	}

	/** Stops the query the server is running for the session. */
	public void stopBrowsing() {
		mLogDepot.invokeFacade("stopRunning", new Object[] { mSession }, SESSION);
	}

	public void close() {
		mLogDepot.invokeFacade("closeLogQuerySession", new Object[] { mSession }, SESSION);
	}
}
