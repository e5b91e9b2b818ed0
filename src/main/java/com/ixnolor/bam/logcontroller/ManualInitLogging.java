package com.ixnolor.bam.logcontroller;

/**
 * Tells whether the log viewer has to set up logging itself. A JVM of its own (the standalone
 * server, the client, the command-line tools) runs the log viewer from the application class
 * path and does; a host engine loads its services through class loaders of its own and sets up
 * their logging.
 */
public class ManualInitLogging {

	public static boolean isStandaloneJVM() {
		return ManualInitLogging.class.getClassLoader() == ClassLoader.getSystemClassLoader();
	}
}
