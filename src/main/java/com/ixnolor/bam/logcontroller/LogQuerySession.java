/*
 * Wraps a session ID as a serializable value, and two handles compare equal by their IDs alone.
 */
package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

/**
 * The handle of a query session of a LogControllerFacade, by its ID.
 */
public class LogQuerySession implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final long mSessionID;

	public LogQuerySession(long aSessionID) {
		mSessionID = aSessionID;
	}

	public long getSessionID() {
		return mSessionID;
	}

	public boolean equals(Object anObject) {
		return anObject instanceof LogQuerySession && ((LogQuerySession) anObject).mSessionID == mSessionID;
	}

	public int hashCode() {
		// Folds the high 32 bits into the low ones, so IDs that differ only above bit 31 still
		// spread; e.g. ID 2^32+1 gives (2^32+1)^1 = 2^32, cast to 0.
		return (int) (mSessionID ^ (mSessionID >>> 32));
	}

	public String toString() {
		return "LogQuerySession " + mSessionID;
	}
}
