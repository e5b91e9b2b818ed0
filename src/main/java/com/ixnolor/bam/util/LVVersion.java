package com.ixnolor.bam.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The version of a log viewer server, which a client checks before it talks to the server.
 */
public class LVVersion implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final int mVersionNum;
	private final Map mAttributes = new HashMap();

	public LVVersion(int aVersionNum) {
		mVersionNum = aVersionNum;
	}

	public int getVersionNum() {
		return mVersionNum;
	}

	/** Further facts of the version, such as SERVER_VERSION, the version of the host engine. */
	public void putAttribute(String aName, Object aValue) {
		mAttributes.put(aName, aValue);
	}

	public String toString() {
		return "version " + mVersionNum + (mAttributes.isEmpty() ? "" : " " + mAttributes);
	}
}
