/*
 * Merges the records of several record sources into one page of log records, ordered by
 * LogRecordModelComparator. getLatest and getOldest build fresh RecordBuffers, while getNext and
 * getPrevious turn the existing buffers around. All four then call getResultFromBuffers. Each
 * round, that method takes the record at every buffer's current position, keeps the oldest or
 * newest of them, and moves forward only the buffer that supplied it. Buffers, direction and the
 * oldest, latest and timed-out flags persist between calls, so getNext and getPrevious continue
 * from the last page and return an empty result if no buffers were built yet.
 */
package com.ixnolor.bam.application;

import com.sap.exception.BaseException;
import com.ixnolor.bam.logcontroller.DownloadSpecs;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.LogRecordDefinition;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.LogViewerResourceAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MergeEngine {

	private List recordSources;
	private boolean isOldest;
	private boolean isLatest;
	private boolean isTimedOut;
	/**
	 * Union of the monitored data definitions of all sources, built once in the constructor; every
	 * returned record is rebuilt against it.
	 */
	private LogRecordDefinition combinedLogRecordDefintion;
	/**
	 * Holds the same codes as the RecordBuffer constants, because this value is passed straight to
	 * each buffer, so the two sets must stay equal.
	 */
	private int direction;
	/**
	 * Time budget in milliseconds; it stays 0 when download specs are not applied, and in that
	 * case the timeout check is skipped.
	 */
	private long durationForExecution;
	
	/**
	 * Volatile so that stopBrowsing, called from another thread, is seen by the merge loop.
	 */
	volatile boolean stop;

	private static TimeZone userTimeZone = TimeZone.getDefault();
	private static Locale userLocale = Locale.getDefault();

	//Localizable resources
	private static LogViewerResourceAccessor resourceAccessor = LogViewerResourceAccessor.getInstance();
	
	private List someRecordBuffers;


	private static final int OLDEST = 1; 
	private static final int LATEST = 0; 
	private static final int PREVIOUS = 3;
	private static final int NEXT = 2;

	private DownloadSpecs downloadSpecs;		

	public MergeEngine(List LogQueryRecordSources, DownloadSpecs downloadSpecs) {

		this.recordSources = LogQueryRecordSources;
		someRecordBuffers = new ArrayList();
		isOldest = false;
		isLatest = false;
		isTimedOut = false;
		// Must run after recordSources is assigned, since it iterates the sources.
		combinedLogRecordDefintion = createCombinedLogRecordDefinition();
		this.downloadSpecs = downloadSpecs;
		if (downloadSpecs.shouldApplyDownloadSpecs()) {
			durationForExecution =  downloadSpecs.getTimeBeforeServerReturns();
		}
	}

	public MergeEngine(List LogQueryRecordSources) {
		this(LogQueryRecordSources, new DownloadSpecs(0, false));
	}

	private LogRecordDefinition createCombinedLogRecordDefinition() {
		
		List combinedMDD = new ArrayList();

		Iterator i = recordSources.iterator();
		
		while (i.hasNext()) {
			RecordSource recordSource = (RecordSource) i.next();
			Iterator itr = recordSource.getLogRecordDefinition().getMonitoredDataDefinitions().iterator();
			while (itr.hasNext()) {
				MonitoredDataDefinition mdd = (MonitoredDataDefinition) itr.next();
				// Uses equals, so a definition shared by several sources appears once, at the
				// position where it was first seen.
				if (! combinedMDD.contains(mdd)) {
					combinedMDD.add(mdd);
				}
			}
		}
		return new LogRecordDefinition(combinedMDD);
	}

	/**
	 * Buffers keep their records and positions; only the read counters are zeroed, so the counter
	 * reported by this page covers only this page's reads.
	 */
	private void reverseDirection(int direction) {
		Iterator it = someRecordBuffers.iterator();
		isTimedOut = false;
		while (it.hasNext()) {
			RecordBuffer buffer = (RecordBuffer) it.next();
			buffer.setLogRecordCounter(0);
			buffer.setDirection(direction);
		}
	}

	private void initRecordBuffers(int direction) {

		isTimedOut = false;		
		someRecordBuffers.clear();
		Iterator it = recordSources.iterator();
		while (it.hasNext()) {
			RecordSource recordSource = (RecordSource) it.next();
			someRecordBuffers.add(new RecordBuffer(recordSource, direction));
		}
	}

	public LogQueryResultset getLatest(int numRecords) {
		direction = LATEST;
		isLatest = true;
		initRecordBuffers(direction);
		LogQueryResultset logQueryResultset = getResultFromBuffers(numRecords);
		// A short page counts as reaching the oldest end only without a timeout: asking for 50 and
		// getting 30 sets isOldest, unless time ran out.
		isOldest = (logQueryResultset.getResult().size() < numRecords) && (! isTimedOut);
		logQueryResultset.setLatest(isLatest);
		logQueryResultset.setOldest(isOldest);
		return logQueryResultset;
	}  

	public LogQueryResultset getNext(int numRecords) {
		direction = NEXT;
		reverseDirection(direction);
		LogQueryResultset logQueryResultset = getResultFromBuffers(numRecords);
		isLatest = (logQueryResultset.getResult().size() < numRecords) && (! isTimedOut);
		// execute the following statement only if there are some record to browse. 
		if (logQueryResultset.getResult().size() > 0) {
			isOldest = false;
		}
		
		logQueryResultset.setLatest(isLatest);
		logQueryResultset.setOldest(isOldest);
		return logQueryResultset;
	}  

	public LogQueryResultset getPrevious(int numRecords)  {
		direction = PREVIOUS;
		reverseDirection(direction);
		LogQueryResultset logQueryResultset = getResultFromBuffers(numRecords);
		isOldest = (logQueryResultset.getResult().size() < numRecords) && (! isTimedOut);
		// execute the following statement only if there are some record to browse. 		
		if (logQueryResultset.getResult().size() > 0) {
			isLatest = false;
		}
		
		logQueryResultset.setLatest(isLatest);
		logQueryResultset.setOldest(isOldest);
		return logQueryResultset;
	}  

	public LogQueryResultset getOldest(int numRecords) {
		direction = OLDEST;
		isOldest = true;
		initRecordBuffers(direction);
		LogQueryResultset logQueryResultset = getResultFromBuffers(numRecords);
		isLatest = (logQueryResultset.getResult().size() < numRecords) && (! isTimedOut);
		logQueryResultset.setLatest(isLatest);
		logQueryResultset.setOldest(isOldest);
		return logQueryResultset;
	}  

	private LogRecord getFromTempResultSet(List orderedResults) {

		// Candidates are sorted ascending, so forward directions take the first one and backward
		// directions take the last one.
		Collections.sort(orderedResults, new LogRecordModelComparator());

		int i = 0;
		LogRecord addLogRecord = null;

		if (direction == OLDEST || direction == NEXT) {
			i = 0;
			while (addLogRecord == null && i < orderedResults.size()) {
				addLogRecord = (LogRecord) orderedResults.get(i);
				i++;
			}
		} else {
			// An empty candidate list yields null, which ends the merge because every buffer is
			// exhausted.
			if (orderedResults.size() > 0 && orderedResults.get(orderedResults.size()-1) != null) {
				addLogRecord = (LogRecord) orderedResults.get(orderedResults.size()-1);
			} 
		}

		return addLogRecord;
	}

	private void resetBufferPointers(LogRecord resultLogRecord) {
		Iterator it = someRecordBuffers.iterator();
		while (it.hasNext()) {
			RecordBuffer buffer = (RecordBuffer) it.next();
			buffer.resetBufferPointer(resultLogRecord);
		}
	}


	private LogQueryResultset getResultFromBuffers(int numRecords) {

		stop = false;
		long startTime = System.currentTimeMillis();
		LogQueryResultset finalLogQueryResultset = new LogQueryResultset(combinedLogRecordDefintion);
		// getResultFromBuffers resets stop on entry, so a stopBrowsing call made before a page
		// starts has no effect on it.
		while (finalLogQueryResultset.size() < numRecords && ! stop && ! isTimedOut) {
				
			List tempResultSet = new ArrayList();
			Iterator it = someRecordBuffers.iterator();
			while (it.hasNext()) {
				RecordBuffer buffer = (RecordBuffer) it.next();
				LogRecord logrecord = null;
				// LATEST and PREVIOUS read backward, toward older records.
				if (direction == LATEST || direction == PREVIOUS) {
					logrecord = buffer.getPrevious();
				} else {
					logrecord = buffer.getNext();
				}				
				// skip buffers that have no record at their current position
				if (logrecord != null) {
					tempResultSet.add(logrecord);
				}  
			}
			LogRecord resultLR = getFromTempResultSet(tempResultSet);
			
			if (resultLR == null) {
				stop = true;
			} else {
				// A record that several sources return is added once, but the pointers still
				// advance below; otherwise the same record would be picked again on every round.
				if (! contains(finalLogQueryResultset, resultLR)) {
					finalLogQueryResultset.appendLogrecord(new LogRecord(resultLR, combinedLogRecordDefintion));
				} 
				// Each buffer compares the chosen record by identity with the last one it handed
				// out, so only the buffer that supplied it moves and refills as needed.
				resetBufferPointers(resultLR);
			}
			
			// check if timeout condition is reached. 
			if (downloadSpecs.shouldApplyDownloadSpecs()) {
				// Checked once per merged record, so a page can run slightly past the budget; a
				// timeout keeps the records gathered so far.
				if (System.currentTimeMillis() > (startTime + durationForExecution)) {
					stop = true;
					isTimedOut = true;
					finalLogQueryResultset.setTimedOut(true);
				}
			}		
		}
		
		long combinedCounter = 0;
		Iterator i = someRecordBuffers.iterator();
		
		while (i.hasNext()) {
			RecordBuffer buffer = (RecordBuffer) i.next();
			Iterator iter = buffer.getCaughtExceptionsFromBuffer().iterator();
			while (iter.hasNext()) {
				BaseException ex = (BaseException) iter.next();
				finalLogQueryResultset.addBaseException(ex);
			}
			// Read counts from all buffers are summed into the page's total.
			combinedCounter += buffer.getLogRecordCounter();
			// check if one of the buffers timed out
			if (buffer.isTimedOut()) {
				isTimedOut = true;
				finalLogQueryResultset.setTimedOut(true);
			}
		}
		
		finalLogQueryResultset.setCounterOfRecordsRead(combinedCounter);
		
		return finalLogQueryResultset;
		
	}
	
	private boolean contains(LogQueryResultset finalLogQueryResultset, LogRecord resultLR) {
		Iterator itr = finalLogQueryResultset.getResult().iterator();
		while (itr.hasNext()) {
			LogRecord lr = (LogRecord) itr.next();
			if (lr.equals(resultLR)) {
				return true;
			}
		}
		return false;
	}

	public void stopBrowsing() {
		stop = true;
	}

	 public LogRecordDefinition getLogRecordDefinition() {
		return combinedLogRecordDefintion;
	 }
	
}
