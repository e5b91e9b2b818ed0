package com.ixnolor.bam.view.buffertable;

/**
 * Work a view starts on a thread of its own, so that the window goes on answering.
 */
public abstract class SwingWorker {

	/** The work; runs on the worker's thread. */
	public abstract Object construct();

	public void start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				construct();
			}
		}, "SwingWorker");
		thread.setDaemon(true);
		thread.start();
	}
}
