/*
 * Stand-in for the engine's ClusterContext (host program, not rebuilt): the node a service runs
 * on, and the nodes of its cluster.
 */
package com.sap.engine.frame.cluster;

public interface ClusterContext {

	ClusterMonitor getClusterMonitor();

	interface ClusterMonitor {

		ClusterElement getCurrentParticipant();
	}

	interface ClusterElement {

		int getClusterId();

		String getName();
	}
}
