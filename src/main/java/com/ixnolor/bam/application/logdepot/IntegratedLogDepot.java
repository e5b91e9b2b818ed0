package com.ixnolor.bam.application.logdepot;

import com.ixnolor.bam.jmx.connector.HostDescriptor;

/**
 * The depot of "Local Logs": the logs of the integrated server in the client's own JVM, to which
 * the user adds files of this machine.
 */
public class IntegratedLogDepot extends HostLogDepot {

	public IntegratedLogDepot(HostDescriptor aHostDescriptor, String aClusterNodeID) {
		super(aHostDescriptor, aClusterNodeID);
	}
}
