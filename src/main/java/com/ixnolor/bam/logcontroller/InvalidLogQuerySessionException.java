package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.util.SUID;

import com.sap.tc.logging.Location;

/**
 * A query session that is closed, expired or unknown.
 */
public class InvalidLogQuerySessionException extends BAMAppException {

	public static final long serialVersionUID = SUID.getID();

	public InvalidLogQuerySessionException(Location aLocation, String aKey, Object[] someArgs) {
		super(aLocation, aKey, someArgs, null);
	}
}
