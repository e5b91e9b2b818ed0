/*
 * Stand-in for the engine's RuntimeProperties (host program, not rebuilt): properties of the
 * running engine by number, which the engine stand-in (EngineExample) sets; outside an engine
 * there are none.
 */
package com.sap.engine.frame;

import java.util.HashMap;
import java.util.Map;

public class RuntimeProperties {

	/** The cluster node whose service the engine runs at the moment. */
	public static final int CLUSTER_NODE_ID = 1;
	/** The version of the engine. */
	public static final int VERSION = 10;

	private static final Map PROPERTIES = new HashMap();

	public static synchronized String get(int key) {
		return (String) PROPERTIES.get(Integer.valueOf(key));
	}

	public static synchronized void set(int key, String value) {
		PROPERTIES.put(Integer.valueOf(key), value);
	}
}
