package com.ixnolor.bam.util;

import com.sap.tc.logging.Location;

/**
 * A failure of the system the log viewer runs on or talks to (MBean server, remote connection).
 */
public class BAMSysRuntimeException extends BAMRuntimeException {

	public static final long serialVersionUID = SUID.getID();

	public BAMSysRuntimeException(Location aLocation, String aKey, Throwable aCause) {
		super(aLocation, aKey, aCause);
	}

	public BAMSysRuntimeException(Location aLocation, String aKey, Object[] someArgs, Throwable aCause) {
		super(aLocation, aKey, someArgs, aCause);
	}
}
