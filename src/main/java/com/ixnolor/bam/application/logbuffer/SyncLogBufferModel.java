package com.ixnolor.bam.application.logbuffer;

import com.ixnolor.bam.logcontroller.LogRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads all records of a LogBufferModel one after the other, from the top of its orientation to
 * its end, on the caller's thread.
 */
public class SyncLogBufferModel {

	private static final int PAGE_SIZE = 100;

	private final LogBufferModel mModel;
	private final List mRecords = new ArrayList();
	private boolean mEOL;

	public SyncLogBufferModel(LogBufferModel aModel) {
		mModel = aModel;
	}

	/** Reads the first page from the top; the index of the top record is 0. */
	public int resetToTop() {
		mRecords.clear();
		boolean latestFirst = mModel.getOrientation() == LogBufferModel.Orientation.LATEST_TO_OLDEST;
		mRecords.addAll(mModel.read(latestFirst ? LogBufferModel.LATEST : LogBufferModel.OLDEST, PAGE_SIZE));
		mEOL = mRecords.isEmpty();
		return 0;
	}

	/** Whether all records have been read. */
	public boolean isEOL() {
		return mEOL;
	}

	/**
	 * The record at an index from the top; reads the following page when the index reaches it.
	 * Past the last record it returns null and isEOL becomes true.
	 */
	public LogRecord getRecordAt(int anIndex) {
		if (anIndex >= mRecords.size()) {
			boolean latestFirst = mModel.getOrientation() == LogBufferModel.Orientation.LATEST_TO_OLDEST;
			List page = mModel.read(latestFirst ? LogBufferModel.PREVIOUS : LogBufferModel.NEXT, PAGE_SIZE);
			mRecords.addAll(page);
			if (page.isEmpty()) {
				mEOL = true;
				return null;
			}
		}
		return (LogRecord) mRecords.get(anIndex);
	}
}
