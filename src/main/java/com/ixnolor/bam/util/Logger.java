package com.ixnolor.bam.util;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.LogController;

/**
 * Writes the log messages of a class, meant for administrators, to the log viewer's category.
 */
public class Logger extends Loggable {

	/**
	 * The category all log messages of the log viewer are written to.
	 */
	public static final String CATEGORY = "/Applications/LogViewer";

	public Logger(Class aClass) {
		super(aClass.getName());
		mCategory = Category.getCategory(CATEGORY);
	}

	public LogController getLogController() {
		return mCategory;
	}

	public void logOrTraceError(String aText) {
		logError(aText);
	}

	public void logFatal(String aText) {
		mCategory.fatalT(aText);
	}

	public void logError(String aText) {
		mCategory.errorT(aText);
	}

	public void logWarning(String aText) {
		mCategory.warningT(aText);
	}

	public void logInfo(String aText) {
		mCategory.infoT(aText);
	}
}
