package com.ixnolor.bam.util;

/**
 * A function call that is executed in another thread (see FutureResult).
 */
public interface Callable {

	Object call() throws Exception;
}
