package com.ixnolor.bam.util;

import com.sap.tc.logging.Location;

/**
 * Log records could not be read from a log.
 */
public class ReadLogRecordException extends BAMAppException {

	public static final long serialVersionUID = SUID.getID();

	public ReadLogRecordException(Location aLocation, String aKey, Throwable aCause) {
		super(aLocation, aKey, null, aCause);
	}
}
