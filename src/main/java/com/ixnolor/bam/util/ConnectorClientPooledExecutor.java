package com.ixnolor.bam.util;

//  a group of worker threads
public class ConnectorClientPooledExecutor implements Executor {
	
	final int NUM_OF_THREADS = 5;
	
	ThreadStack stack = new ThreadStack();
	
	private static ConnectorClientPooledExecutor mInstance;
	
	/**
	 * The first call builds the executor and starts its NUM_OF_THREADS worker threads; later calls
	 * return the same executor.
	 */
	public static synchronized ConnectorClientPooledExecutor getInstance(){
		if (mInstance == null) {
			mInstance = new ConnectorClientPooledExecutor();
		}
		return mInstance;
	}
	
	private ConnectorClientPooledExecutor(){
		for(int i=0;i<NUM_OF_THREADS;i++) {
			// Each worker runs once with no task, then pushes itself onto the idle stack and
			// waits.
			WorkerThread workerThread = new WorkerThread(this, "SAPEngine_ConnectorPooledThread_" + i);
			// daemon threads, so that a client's JVM ends when its program does
			workerThread.setDaemon(true);
			workerThread.start();
		}
	}
	
	public void execute(Runnable runnable) throws InterruptedException {
	  	// Blocks until a worker is idle.
	  	WorkerThread workerThread = (WorkerThread) stack.pop();
	  	// The task is set before the notify, so the woken worker sees it.
	  	workerThread.setRunnable(runnable);
	  	synchronized (workerThread.lock) {
	    	workerThread.lock.notifyAll();
	  	}
	}
	
	public String toString(){
		// Reports the stack capacity, not the number of idle workers.
		return "Number of worker threads = " + stack.mThreads.length;
	}
	
	protected static class WorkerThread extends Thread {
	  	
	  	private Runnable mRunnable;
	  	Object lock;
	  	private final ConnectorClientPooledExecutor executor;
	    
	  	public WorkerThread(ConnectorClientPooledExecutor executor, String threadName){
	    	super(threadName);
	    	this.executor = executor;
	  		lock = new Object();
	  	}
	  	
	  	public void run() throws OutOfMemoryError{
	    	while (true) {
	    		try{
					
	    			// Same monitor as setRunnable, so the task set by execute is visible here.
	    			synchronized(this){
			      		if(mRunnable != null){
			        		mRunnable.run();	
			        	}
		    		}
		        }catch(RuntimeException re){
					// A failing task does not end the worker; it goes back to the idle stack.
					re.printStackTrace();
		        }catch(OutOfMemoryError ooem){
					ooem.printStackTrace();
		        	throw ooem;
		        }
		        synchronized (lock) {
					try {
		          		// The push happens while lock is held, so execute cannot notify before
		          		// this worker is waiting, and the wake-up is not lost.
		          		executor.stack.push(this);
		          		lock.wait();
					} catch (InterruptedException ie) {
		     			lock.notifyAll();
						
					}
		    	}
		  	}
	 	}
	  
	  	public synchronized void setRunnable(Runnable runnable) {
	    	mRunnable = runnable;
	  	}
	}
	
	/**
	 * LIFO stack of idle workers. Its capacity is NUM_OF_THREADS.
	 */
	private class ThreadStack{
	
		Thread[] mThreads;
		int mCurrentStackPointer;
		
		ThreadStack(){
			mThreads =  new Thread[NUM_OF_THREADS];
			mCurrentStackPointer = 0;
		}
		
		public void push(Thread thread){
 			synchronized(this){
 			mThreads[mCurrentStackPointer] = thread;
			mCurrentStackPointer++;
 			// Wakes callers blocked in pop.
 			this.notifyAll();
 			}
		}

		public Thread pop(){
 			synchronized(this){
			// Rechecks after every wake-up. Interrupts are ignored and the wait continues.
			while(mCurrentStackPointer==0){
				//Stack is empty, so wait for a thread to be pushed on the stack
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
  			return mThreads[--mCurrentStackPointer];
 			}
		}
	}

}
