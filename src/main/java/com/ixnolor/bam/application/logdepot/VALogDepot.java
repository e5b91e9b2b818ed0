package com.ixnolor.bam.application.logdepot;

import com.ixnolor.bam.j2ee.services.logviewer.LogViewerManagement;
import com.ixnolor.bam.jmx.connector.LVMBeanServer;

/**
 * The logs of one node of the engine, as the administration side reaches them through the
 * management interface of the log viewer service.
 */
public class VALogDepot extends HostLogDepot {

	private final LogViewerManagement mRuntime;

	public VALogDepot(LogViewerManagement aRuntime, String aClusterNodeID) {
		super(null, aClusterNodeID);
		mRuntime = aRuntime;
	}

	protected LVMBeanServer getMBeanServer() {
		return LogDepotFactory.getLVMBeanServer(mRuntime);
	}

	public String getNodeDescription() {
		return "engine node " + mClusterNodeID;
	}
}
