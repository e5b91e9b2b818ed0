package com.ixnolor.bam.application;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.List;

/**
 * Describes an attribute of a log MBean: its name, type, description, whether it may be set, and
 * the values it may take where they are fixed.
 */
public class LogAttributeDescriptor implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final String mName;
	private final String mType;
	private final String mDescription;
	private final boolean mWritable;
	private List mPossibleValues;

	public LogAttributeDescriptor(String aName, String aType, String aDescription, boolean isWritable) {
		mName = aName;
		mType = aType;
		mDescription = aDescription;
		mWritable = isWritable;
	}

	public void setPossibleValues(List somePossibleValues) {
		mPossibleValues = somePossibleValues;
	}

	public String toString() {
		return mName + " (" + mType + (mWritable ? ", writable" : "") + "): " + mDescription
				+ (mPossibleValues == null ? "" : " " + mPossibleValues);
	}
}
