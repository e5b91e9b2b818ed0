/*
 * Stand-in for the JMX library's ObjectNameFactory (outside code, not served): builds the object
 * names of the MBeans that a server node holds,
 *   <domain>:j2eeType=<type>,name=<name>,SAP_J2EEClusterNode=<node>[,J2EEServer=<server>]
 * Without a node given, the node is the engine's current one (RuntimeProperties); outside an
 * engine, and for node 0, it is "" (quoted), as on a standalone server.
 */
package com.sap.jmx;

import com.sap.engine.frame.RuntimeProperties;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class ObjectNameFactory {

	public static final String DOMAIN = "com.sap.default";

	public static ObjectName getNameForServerChildPerNode(String j2eeType, String name, String clusterNodeID,
			String serverName) throws MalformedObjectNameException {
		if (clusterNodeID == null) {
			clusterNodeID = RuntimeProperties.get(RuntimeProperties.CLUSTER_NODE_ID);
		}
		String node = clusterNodeID == null || clusterNodeID.isEmpty() || clusterNodeID.equals("0")
				? "\"\"" : clusterNodeID;
		return new ObjectName(DOMAIN + ":j2eeType=" + j2eeType + ",name=" + name + ",SAP_J2EEClusterNode=" + node
				+ (serverName == null ? "" : ",J2EEServer=" + serverName));
	}
}
