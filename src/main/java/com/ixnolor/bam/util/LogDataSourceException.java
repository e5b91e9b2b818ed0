package com.ixnolor.bam.util;

import com.sap.tc.logging.Location;

/**
 * The data source of a log (its file) could not be found or read.
 */
public class LogDataSourceException extends BAMAppException {

	public static final long serialVersionUID = SUID.getID();

	/**
	 * @param aDataSource the name of the data source, the argument of the message key
	 */
	public LogDataSourceException(Location aLocation, String aKey, Throwable aCause, String aDataSource) {
		super(aLocation, aKey, new Object[] { aDataSource, aCause }, aCause);
	}
}
