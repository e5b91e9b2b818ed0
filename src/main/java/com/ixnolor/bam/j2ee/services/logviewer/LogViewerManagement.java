package com.ixnolor.bam.j2ee.services.logviewer;

import com.ixnolor.bam.jmx.connector.rmi.RMIConnectorServer;

/**
 * The management interface a server node registers with the engine: administration tools reach
 * the node's MBean server through it.
 */
public interface LogViewerManagement extends RMIConnectorServer {
}
