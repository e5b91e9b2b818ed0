package com.ixnolor.bam.view.overview;

import com.ixnolor.bam.view.LogFileNode;

/**
 * The state of the overview that its views share: whether logs without records are hidden.
 */
public class OverviewFacade {

	private static boolean mHideBadFiles;

	public static boolean getHideBadFiles() {
		return mHideBadFiles;
	}

	public static void setHideBadFiles(boolean hideBadFiles) {
		mHideBadFiles = hideBadFiles;
	}

	/** Whether the overview hides the log: empty logs and logs without a file are hidden. */
	public static boolean isHidden(LogFileNode aFileNode) {
		return mHideBadFiles && (aFileNode.getState() == LogFileNode.EMPTY || aFileNode.getState() == LogFileNode.FILELESS);
	}
}
