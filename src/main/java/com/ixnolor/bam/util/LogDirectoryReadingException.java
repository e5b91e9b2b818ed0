package com.ixnolor.bam.util;

import com.sap.tc.logging.Location;

/**
 * The log directory file could not be read.
 */
public class LogDirectoryReadingException extends BAMRuntimeException {

	public static final long serialVersionUID = SUID.getID();

	public LogDirectoryReadingException(Location aLocation, String aKey, Object[] someArgs, Throwable aCause) {
		super(aLocation, aKey, someArgs, aCause);
	}
}
