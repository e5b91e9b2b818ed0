/*
 * Stand-in for the startup framework's JStartupFramework (host program, not rebuilt): the
 * parameters the framework starts a JVM with, which it hands on as system properties; a JVM that
 * it did not start has none.
 */
package com.sap.bc.proj.jstartup;

public class JStartupFramework {

	public static String getParam(String name) {
		return System.getProperty(name);
	}
}
