package com.ixnolor.bam.util;

/**
 * The version of the log viewer, as written to the trace when a server starts.
 */
public class Version {

	public static final int VERSION_NUM = 2;

	public static String getVersionString() {
		return "Log Viewer " + new LVVersion(VERSION_NUM);
	}
}
