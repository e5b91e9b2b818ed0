package com.ixnolor.bam.jmxadapter;

import com.ixnolor.bam.util.Logger;

import com.sap.engine.lib.util.concurrent.Channel;

/**
 * Takes the monitoring templates from the CCMS command queue, one after the other, and has them
 * write themselves.
 */
public class CCMSCommandConsumer implements Runnable {

	private static final Logger LOG = new Logger(CCMSCommandConsumer.class);

	private final Channel mCommandQueue;

	public CCMSCommandConsumer(Channel aCommandQueue) {
		mCommandQueue = aCommandQueue;
	}

	public void run() {
		while (true) {
			try {
				((CCMSTemplate) mCommandQueue.take()).writeTemplate();
			} catch (InterruptedException e) {
				return;
			} catch (RuntimeException e) {
				LOG.logException(e);
			}
		}
	}
}
