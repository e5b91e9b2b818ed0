package com.ixnolor.bam.view.overview;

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
}
