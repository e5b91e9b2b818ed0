package com.ixnolor.bam.util;

import com.sap.tc.logging.Location;

/**
 * A configuration of the log viewer that does not work, such as a server that cannot be reached
 * under its configured URL.
 */
public class BAMConfigRuntimeException extends BAMRuntimeException {

	public static final long serialVersionUID = SUID.getID();

	public BAMConfigRuntimeException(Location aLocation, String aKey, Object[] someArgs, Throwable aCause) {
		super(aLocation, aKey, someArgs, aCause);
	}
}
