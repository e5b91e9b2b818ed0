package com.ixnolor.bam.application.logbuffer;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.view.ViewProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads all records of a LogBufferModel one after the other, from the top of its orientation to
 * its end, on the caller's thread.
 */
public class SyncLogBufferModel {

	private final LogBufferModel mModel;
	private List mPage = new ArrayList();	// the page read last
	private int mFirst;						// the index of its first record
	private boolean mEOL;

	public SyncLogBufferModel(LogBufferModel aModel) {
		mModel = aModel;
	}

	private boolean isLatestFirst() {
		return mModel.getOrientation() == LogBufferModel.Orientation.LATEST_TO_OLDEST;
	}

	/** Reads the first page from the top; the index of the top record is 0. */
	public int resetToTop() {
		mFirst = 0;
		mPage = mModel.read(isLatestFirst() ? LogBufferModel.LATEST : LogBufferModel.OLDEST, pageSize());
		mEOL = mPage.isEmpty();
		return 0;
	}

	private static int pageSize() {
		return ViewProperty.getInstance().getInt(ViewProperty.PAGE_SIZE);
	}

	/** Whether all records have been read. */
	public boolean isEOL() {
		return mEOL;
	}

	/**
	 * The record at an index from the top, the indexes read one after the other; reads the
	 * following page when the index reaches it. Past the last record it returns null and isEOL
	 * becomes true.
	 */
	public LogRecord getRecordAt(int anIndex) {
		if (anIndex >= mFirst + mPage.size()) {
			mFirst += mPage.size();
			mPage = mModel.read(isLatestFirst() ? LogBufferModel.PREVIOUS : LogBufferModel.NEXT, pageSize());
			if (mPage.isEmpty()) {
				mEOL = true;
				return null;
			}
		}
		return (LogRecord) mPage.get(anIndex - mFirst);
	}
}
