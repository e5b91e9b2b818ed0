/*
 * Stand-in for the engine library's Channel (outside code, not served): a queue that producers put
 * objects on and a consumer takes them from, waiting for them.
 */
package com.sap.engine.lib.util.concurrent;

public interface Channel {

	void put(Object item) throws InterruptedException;

	Object take() throws InterruptedException;
}
