package com.ixnolor.bam.jmx.connector.rmi;

import com.ixnolor.bam.j2ee.services.logviewer.LogViewerManagement;

/**
 * Carries the calls of the administration side to the server node through the management
 * interface the node registered.
 */
public class VAConnectorClient extends AbstractConnectorClient {

	public VAConnectorClient(LogViewerManagement aLogViewerManagement) {
		mBServer = aLogViewerManagement;
		initConnectorThreads();
	}
}
