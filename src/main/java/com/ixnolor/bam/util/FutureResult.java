package com.ixnolor.bam.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Holds the result of a function call that is executed in another thread.
 * The Runnable returned by <code>setter</code> performs the call and stores
 * its result or exception; <code>get</code> waits until the call has finished.
 */
public class FutureResult {
	
	/**
	 * Helper method which returns a Runnable so that asynchronous method calls can be made 
	 * using it
	 */
	public Runnable setter(final Callable function){return new Runnable(){
		// Runs on the FutureResult monitor, so get sees result, mException and the flag once it
		// wakes.
		public void run(){synchronized(FutureResult.this){
			try{
				result = function.call();
			}catch(Throwable ex){
				mException = ex;
			}
			// Set even on failure, so get never waits after run has finished.
			finishedFunctionCall = true;
			FutureResult.this.notifyAll();
		}}// end run
	};
	} // end setter
	
	/**
	 * Get the computed result, waiting if necessary
	 * @return the result from FunctionCall
	 * @exception InterruptedException 
	 * 		if the thread is interrupted while waiting
	 * @exception InvocationTargetException  
	 * 		forward exception, if call.call() thrown anything   
	 */
	public synchronized Object get()throws InterruptedException,InvocationTargetException{
		// The loop guards against spurious wake-ups.
		while(!finishedFunctionCall){this.wait();}
				
		if (mException != null){
			// The original throwable is kept as the target exception.
			throw new InvocationTargetException(mException);
		}
		return result;
	}
	private Object result;
	private boolean finishedFunctionCall;
	private Throwable mException;
}
