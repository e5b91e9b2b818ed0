/*
 * Stand-in for the engine's ServiceContext (host program, not rebuilt): what the engine gives a
 * service it starts.
 */
package com.sap.engine.frame;

import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.ServiceContainerContext;
import com.sap.engine.frame.core.CoreContext;
import com.sap.engine.frame.state.ServiceState;

public interface ServiceContext {

	ServiceState getServiceState();

	ServiceContainerContext getContainerContext();

	ClusterContext getClusterContext();

	CoreContext getCoreContext();
}
