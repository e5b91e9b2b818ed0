/*
 * Stand-in for the engine's RuntimeProperties (host program, not rebuilt): properties of the
 * running engine by number. This stand-in runs no engine, so it knows none.
 */
package com.sap.engine.frame;

public class RuntimeProperties {

	public static String get(int key) {
		return null;
	}
}
