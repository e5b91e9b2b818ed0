/*
 * Unchecked exception raised when a monitored data value arrives without a definition; its message
 * names the value.
 */
package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.SUID;

import com.sap.tc.logging.Location;

/**
 * A monitored data value has no monitored data definition.
 */
public class MDDNotFoundException extends BAMRuntimeException {

	public static final long serialVersionUID = SUID.getID();

	public MDDNotFoundException(String aValue) {
		// The text is passed as a message key, and an unknown key becomes the message itself.
		super(Location.getLocation(MDDNotFoundException.class), "No monitored data definition for the value " + aValue);
	}
}
