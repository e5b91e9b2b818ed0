package com.ixnolor.bam.application;

/**
 * A task of a BrowsingThread: it browses, step by step, until it stops itself or is stopped.
 */
public abstract class BrowsingCommand {

	private boolean mStopped;

	public synchronized void stopCommand() {
		mStopped = true;
	}

	public synchronized boolean isCommandStopped() {
		return mStopped;
	}

	/** One step of the command. */
	public abstract void browse() throws Exception;

	public abstract void handleException(Throwable aThrowable);

	public abstract void handleCommandStopped();
}
