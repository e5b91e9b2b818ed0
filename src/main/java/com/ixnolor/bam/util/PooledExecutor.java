package com.ixnolor.bam.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs commands on a fixed number of daemon threads; commands wait in line for a free thread.
 */
public class PooledExecutor implements Executor {

	private final ExecutorService mPool;

	public PooledExecutor(int aPoolSize) {
		mPool = Executors.newFixedThreadPool(aPoolSize, new ThreadFactory() {
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "LogViewer_PooledThread");
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public void execute(Runnable command) {
		mPool.execute(command);
	}
}
