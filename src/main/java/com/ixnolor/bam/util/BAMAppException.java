package com.ixnolor.bam.util;

import com.sap.exception.BaseException;
import com.sap.tc.logging.Location;

/**
 * Checked exception of the log viewer. The message is the text of a message key with its
 * arguments (see LogViewerResourceAccessor).
 */
public class BAMAppException extends BaseException {

	public static final long serialVersionUID = SUID.getID();

	public BAMAppException(Location aLocation, String aKey) {
		this(aLocation, aKey, null, null);
	}

	public BAMAppException(Location aLocation, String aKey, Object[] someArgs, Throwable aCause) {
		super(aLocation, LogViewerResourceAccessor.getMessage(aKey, someArgs), aCause);
	}
}
