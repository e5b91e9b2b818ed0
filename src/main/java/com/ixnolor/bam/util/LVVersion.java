package com.ixnolor.bam.util;

import java.io.Serializable;

/**
 * The version of a log viewer server, which a client checks before it talks to the server.
 */
public class LVVersion implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final int mVersionNum;

	public LVVersion(int aVersionNum) {
		mVersionNum = aVersionNum;
	}

	public int getVersionNum() {
		return mVersionNum;
	}

	public String toString() {
		return "version " + mVersionNum;
	}
}
