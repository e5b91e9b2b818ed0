package com.ixnolor.bam.util;

import com.sap.exception.BaseRuntimeException;
import com.sap.tc.logging.Location;

/**
 * Unchecked exception of the log viewer. The message is the text of a message key with its
 * arguments (see LogViewerResourceAccessor).
 */
public class BAMRuntimeException extends BaseRuntimeException {

	public static final long serialVersionUID = SUID.getID();

	public BAMRuntimeException(Location aLocation, Throwable aCause) {
		super(aLocation, String.valueOf(aCause), aCause);
	}

	public BAMRuntimeException(Location aLocation, String aKey) {
		this(aLocation, aKey, null, null);
	}

	public BAMRuntimeException(Location aLocation, String aKey, Object[] someArgs) {
		this(aLocation, aKey, someArgs, null);
	}

	public BAMRuntimeException(Location aLocation, String aKey, Throwable aCause) {
		this(aLocation, aKey, null, aCause);
	}

	public BAMRuntimeException(Location aLocation, String aKey, Object[] someArgs, Throwable aCause) {
		super(aLocation, LogViewerResourceAccessor.getMessage(aKey, someArgs), aCause);
	}
}
