package com.ixnolor.bam.util;

/**
 * The serial version UID of the log viewer's serializable classes. Client and server exchange
 * them over RMI, so both must use the same value: it changes only with an incompatible release.
 */
public class SUID {

	private static final long ID = 2L;

	public static long getID() {
		return ID;
	}
}
