package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * What a reader is: its ID, description and class, and the formats it reads.
 */
public class MetaDataOfReader implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final String mReaderID;
	private final String mReaderDescription;
	private final String mReaderClassName;
	private final Map mSupportedFormats;

	/**
	 * @param someSupportedFormats format name (as FormatterType gives it) -> formatter class name
	 */
	public MetaDataOfReader(String aReaderID, String aReaderDescription, String aReaderClassName,
			Map someSupportedFormats) {
		mReaderID = aReaderID;
		mReaderDescription = aReaderDescription;
		mReaderClassName = aReaderClassName;
		mSupportedFormats = Collections.unmodifiableMap(someSupportedFormats);
	}

	public String getReaderID() {
		return mReaderID;
	}

	public String getReaderDescription() {
		return mReaderDescription;
	}

	public String getReaderClassName() {
		return mReaderClassName;
	}

	public Map getMapOfSupportedFormats() {
		return mSupportedFormats;
	}

	public String toString() {
		return mReaderID + " " + mSupportedFormats.keySet();
	}
}
