/*
 * Lazily creates one shared command queue and starts its consumer thread on the first request;
 * synchronization keeps concurrent first callers from creating two.
 */
package com.ixnolor.bam.jmxadapter;

import com.sap.engine.lib.util.concurrent.Channel;
import com.sap.engine.lib.util.concurrent.LinkedQueue;

public class CCMSTemplateController
{
	private static Channel commandQueue;
	
	static int CCMSCCCounter = 0;
	
	public static synchronized Channel getCommandQueueForCCMS()
	{
		if(commandQueue == null)
		{
			commandQueue = new LinkedQueue();
			Runnable consumer = new CCMSCommandConsumer(commandQueue);
			new Thread(consumer, "SAPEngine_CCMSCommandConsumer_" + (CCMSCCCounter++)).start();
		}
		
		return commandQueue;
	}
	
}
