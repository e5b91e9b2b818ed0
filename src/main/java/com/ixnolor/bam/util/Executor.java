package com.ixnolor.bam.util;

/**
 * Runs commands in threads of its own.
 */
public interface Executor {

	void execute(Runnable command) throws InterruptedException;
}
