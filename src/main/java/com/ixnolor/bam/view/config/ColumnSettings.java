package com.ixnolor.bam.view.config;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

/**
 * How a column of a log type is shown: whether it is displayed, and where.
 */
public class ColumnSettings implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private static int nextDisplayOrder;

	private final String mID;
	private final String mDisplayName;
	private boolean mDefaultDisplay;
	private int mDisplayOrder;

	public ColumnSettings(String anID, String aDisplayName, boolean isDefaultDisplay) {
		mID = anID;
		mDisplayName = aDisplayName;
		setIsDefaultDisplay(isDefaultDisplay);
	}

	public String getID() {
		return mID;
	}

	public boolean isDefaultDisplay() {
		return mDefaultDisplay;
	}

	/**
	 * The column customizer sets its columns in the order of its lists, so each call also places
	 * the column after those set before it.
	 */
	public void setIsDefaultDisplay(boolean isDefaultDisplay) {
		mDefaultDisplay = isDefaultDisplay;
		synchronized (ColumnSettings.class) {
			mDisplayOrder = nextDisplayOrder++;
		}
	}

	public int getDisplayOrder() {
		return mDisplayOrder;
	}

	public String toString() {
		return mDisplayName;
	}
}
