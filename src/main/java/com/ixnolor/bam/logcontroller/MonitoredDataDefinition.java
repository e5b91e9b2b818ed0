package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.List;

/**
 * Describes one kind of monitored data (a column) of the log records a reader delivers. Two
 * definitions with the same ID describe the same column, whichever reader they come from.
 */
public class MonitoredDataDefinition implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final String mID;
	private final String mType;
	private final List mQueryExpressionTypes;
	private final boolean mDefaultDisplay;
	private final boolean mSearchable;
	private final boolean mFastSearchable;
	private final String mDisplayFormat;
	private final String mDisplayName;
	private final String mDescription;
	private final int mPosition;
	private final int mWidth;
	private final boolean mKey;

	/**
	 * @param anID				ID of the monitored data, e.g. "time"
	 * @param aType				type of its values, e.g. "String" or "Date"
	 * @param someQueryExpressionTypes	the kinds of query expressions offered on it
	 * @param isDefaultDisplay	shown when no column settings say otherwise
	 * @param isSearchable		query expressions may search it
	 * @param isFastSearchable	the log may be searched for its strings before records are built
	 * @param aDisplayFormat	how its values are shown, e.g. "Normal"
	 * @param aDisplayName		column title
	 * @param aDescription		description of the column
	 * @param aPosition			position of the column
	 * @param aWidth			width of the column
	 * @param isKey				part of what identifies a record
	 */
	public MonitoredDataDefinition(String anID, String aType, List someQueryExpressionTypes,
			boolean isDefaultDisplay, boolean isSearchable, boolean isFastSearchable,
			String aDisplayFormat, String aDisplayName, String aDescription,
			int aPosition, int aWidth, boolean isKey) {
		mID = anID;
		mType = aType;
		mQueryExpressionTypes = someQueryExpressionTypes;
		mDefaultDisplay = isDefaultDisplay;
		mSearchable = isSearchable;
		mFastSearchable = isFastSearchable;
		mDisplayFormat = aDisplayFormat;
		mDisplayName = aDisplayName;
		mDescription = aDescription;
		mPosition = aPosition;
		mWidth = aWidth;
		mKey = isKey;
	}

	public String getMonitoredDataDefinitionID() {
		return mID;
	}

	public String getMonitoredDataDefinitionType() {
		return mType;
	}

	public boolean isDefaultDisplay() {
		return mDefaultDisplay;
	}

	public boolean isFastSearchable() {
		return mFastSearchable;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public boolean equals(Object anObject) {
		return anObject instanceof MonitoredDataDefinition
				&& mID.equals(((MonitoredDataDefinition) anObject).mID);
	}

	public int hashCode() {
		return mID.hashCode();
	}

	public String toString() {
		return mDisplayName + " (" + mID + ")";
	}
}
