/*
 * Stand-in for the logging library's Location (outside code, not served): the trace source of a
 * class or package, named by its dotted Java name.
 */
package com.sap.tc.logging;

public class Location extends LogController {

	private Location(String name) {
		super(name);
	}

	public static Location getLocation(String name) {
		return new Location(name);
	}

	public static Location getLocation(Class aClass) {
		return getLocation(aClass.getName());
	}
}
