package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

/**
 * How long a query may read before the server returns what it has found so far; applied only
 * when switched on (for downloads of whole logs).
 */
public class DownloadSpecs implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final long mTimeBeforeServerReturns;
	private final boolean mApplyDownloadSpecs;

	/**
	 * @param aTimeBeforeServerReturns	milliseconds
	 */
	public DownloadSpecs(long aTimeBeforeServerReturns, boolean applyDownloadSpecs) {
		mTimeBeforeServerReturns = aTimeBeforeServerReturns;
		mApplyDownloadSpecs = applyDownloadSpecs;
	}

	public boolean shouldApplyDownloadSpecs() {
		return mApplyDownloadSpecs;
	}

	public long getTimeBeforeServerReturns() {
		return mTimeBeforeServerReturns;
	}
}
