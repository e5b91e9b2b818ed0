/*
 * Stand-in for the engine library's LinkedQueue (outside code, not served): an unbounded channel,
 * handed on to java.util.concurrent.
 */
package com.sap.engine.lib.util.concurrent;

import java.util.concurrent.LinkedBlockingQueue;

public class LinkedQueue implements Channel {

	private final LinkedBlockingQueue queue = new LinkedBlockingQueue();

	public void put(Object item) throws InterruptedException {
		queue.put(item);
	}

	public Object take() throws InterruptedException {
		return queue.take();
	}
}
