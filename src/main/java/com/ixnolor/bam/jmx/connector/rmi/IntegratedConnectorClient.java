package com.ixnolor.bam.jmx.connector.rmi;

import com.ixnolor.bam.jmx.connector.LVServerFactory;

/**
 * Carries the calls for "Local Logs" to the integrated server in this JVM.
 */
public class IntegratedConnectorClient extends AbstractConnectorClient {

	public IntegratedConnectorClient() {
		mBServer = LVServerFactory.getIntegratedLVServer();
		initConnectorThreads();
	}
}
