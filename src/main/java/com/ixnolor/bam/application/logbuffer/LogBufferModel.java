package com.ixnolor.bam.application.logbuffer;

import com.ixnolor.bam.application.BrowsingCommand;
import com.ixnolor.bam.application.BrowsingThread;
import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.application.MergeEngine;
import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.LogRecordDefinition;
import com.ixnolor.bam.logcontroller.QueryResultBrowser;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.view.ViewProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A page of the records of some logs, merged by time and filtered by an expression: a query
 * session on each log depot the logs belong to, their records merged by time. Pages are read on
 * a BrowsingThread of the model; listeners hear of each new page, or of the error that ended a
 * read, on the event dispatch thread.
 */
public class LogBufferModel {

	private static final Logger LOG = new Logger(LogBufferModel.class);

	/** Which end of the page is the top. */
	public static class Orientation {

		public static final Orientation OLDEST_TO_LATEST = new Orientation();
		public static final Orientation LATEST_TO_OLDEST = new Orientation();

		private Orientation() {
		}
	}

	public static final int OLDEST = 0;
	public static final int PREVIOUS = 1;
	public static final int NEXT = 2;
	public static final int LATEST = 3;

	private final Orientation mOrientation;
	private final List mBrowsers = new ArrayList();
	private final MergeEngine mMergeEngine;
	private BrowsingThread mBrowsingThread;	// started by the first page requested
	private final List mListeners = new ArrayList();
	private List mPage = new ArrayList();
	private int mLastDirection = -1;
	private LogRecord mAhead;	// the record read after the page, in the direction read last
	private boolean mOldest;
	private boolean mLatest;
	private Throwable mError;

	/**
	 * @throws BAMAppException when a log depot does not open a query session
	 */
	public LogBufferModel(List someLogDescriptors, LogQueryExpression anExpression, Orientation anOrientation)
			throws BAMAppException {
		mOrientation = anOrientation;
		Map logsByDepot = new LinkedHashMap();
		for (Iterator itr = someLogDescriptors.iterator(); itr.hasNext();) {
			LogDescriptor log = (LogDescriptor) itr.next();
			List logs = (List) logsByDepot.get(log.getLogDepot());
			if (logs == null) {
				logsByDepot.put(log.getLogDepot(), logs = new ArrayList());
			}
			logs.add(log);
		}
		try {
			for (Iterator itr = logsByDepot.entrySet().iterator(); itr.hasNext();) {
				Map.Entry depot = (Map.Entry) itr.next();
				mBrowsers.add(new QueryResultBrowser((LogDepot) depot.getKey(), (List) depot.getValue(), anExpression));
			}
		} catch (RuntimeException e) {
			LOG.logException(e);
			close();
			throw new BAMAppException(LOG.getLocation(), "The logs cannot be read: " + e.getMessage(), null, e);
		}
		mMergeEngine = new MergeEngine(mBrowsers);
	}

	public LogRecordDefinition getLogRecordDefinition() {
		return mMergeEngine.getLogRecordDefinition();
	}

	public Orientation getOrientation() {
		return mOrientation;
	}

	public void addChangeListener(ChangeListener aListener) {
		mListeners.add(aListener);
	}

	/** The records of the page, the top first. */
	public synchronized List getPage() {
		return mPage;
	}

	public synchronized boolean isOldest() {
		return mOldest;
	}

	public synchronized boolean isLatest() {
		return mLatest;
	}

	/** The error that ended the last read, or null. */
	public synchronized Throwable getError() {
		return mError;
	}

	/**
	 * Reads a page in the direction (OLDEST, PREVIOUS, NEXT, LATEST), now, on this thread.
	 */
	public List read(int aDirection, int numRecords) {
		// A record more than the page is read, to know whether an end is reached; it begins the
		// next page in that direction. Turning around, the merge starts again at the record it
		// read last: that record and the page are skipped first.
		List page = getPage();
		List records = new ArrayList();
		if ((aDirection == NEXT || aDirection == PREVIOUS) && mLastDirection >= 0) {
			if ((aDirection == NEXT) != (mLastDirection == OLDEST || mLastDirection == NEXT)) {
				fetch(aDirection, page.size() + (mAhead == null ? 0 : 1));
			} else if (mAhead != null) {
				records.add(mAhead);
			}
		}
		LogQueryResultset result = fetch(aDirection, numRecords + 1 - records.size());
		records.addAll(result.getResult());
		LogRecord ahead = records.size() > numRecords ? (LogRecord) records.remove(numRecords) : null;
		boolean newestFirst = aDirection == PREVIOUS || aDirection == LATEST;
		if (newestFirst != (mOrientation == Orientation.LATEST_TO_OLDEST)) {
			Collections.reverse(records);
		}
		synchronized (this) {
			mLastDirection = aDirection;
			mAhead = ahead;
			mOldest = result.isOldest();
			mLatest = result.isLatest();
			mError = result.hadExceptionsDuringReading() ? (Throwable) result.getExceptionsDuringReading().get(0) : null;
			if (!records.isEmpty() || aDirection == OLDEST || aDirection == LATEST) {
				mPage = records;
			}
		}
		return records;
	}

	private LogQueryResultset fetch(int aDirection, int numRecords) {
		switch (aDirection) {
		case OLDEST:
			return mMergeEngine.getOldest(numRecords);
		case LATEST:
			return mMergeEngine.getLatest(numRecords);
		case NEXT:
			return mMergeEngine.getNext(numRecords);
		default:
			return mMergeEngine.getPrevious(numRecords);
		}
	}

	/**
	 * Reads a page in the direction on the model's thread; the listeners hear of it.
	 */
	public synchronized void requestPage(final int aDirection) {
		if (mBrowsingThread == null) {
			mBrowsingThread = new BrowsingThread((QueryResultBrowser) mBrowsers.get(0),
					ViewProperty.getInstance().getInt(ViewProperty.BROWSING_INTERVAL));
			Thread thread = new Thread(mBrowsingThread, "LogBufferModel");
			thread.setDaemon(true);
			thread.start();
		}
		mBrowsingThread.addCommand(new PageCommand(aDirection));
	}

	/** Reads a page; the listeners hear of it, or of its error. */
	private class PageCommand extends BrowsingCommand {

		private final int mDirection;

		PageCommand(int aDirection) {
			mDirection = aDirection;
		}

		public void browse() {
			read(mDirection, ViewProperty.getInstance().getInt(ViewProperty.PAGE_SIZE));
			stopCommand();
		}

		public void handleException(Throwable aThrowable) {
			synchronized (LogBufferModel.this) {
				mError = aThrowable;
			}
		}

		public void handleCommandStopped() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (int i = 0; i < mListeners.size(); i++) {
						((ChangeListener) mListeners.get(i)).stateChanged(new ChangeEvent(LogBufferModel.this));
					}
				}
			});
		}
	}

	/** Ends the browsing thread and the query sessions. */
	public void close() {
		synchronized (this) {
			if (mBrowsingThread != null) {
				try {
					mBrowsingThread.stopBrowsing();
				} catch (RuntimeException e) {
					LOG.logException(e);
				}
			}
		}
		for (Iterator itr = mBrowsers.iterator(); itr.hasNext();) {
			try {
				((QueryResultBrowser) itr.next()).close();
			} catch (RuntimeException e) {
				LOG.logException(e);
			}
		}
	}
}
