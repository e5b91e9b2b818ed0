/*
 * Binds the log viewer server to a cluster node's container. The constructor fetches the
 * MBeanServer from the object registry under "jmx", while the log configurator is fetched under
 * "log" on each call. Node ID and name are read from the current cluster participant on every call
 * rather than cached.
 */
package com.ixnolor.bam.jmx.connector;

import com.sap.engine.frame.CommunicationServiceContext;
import com.sap.engine.frame.ServiceContext;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.ServiceContainerContext;
import com.sap.engine.services.log_configurator.admin.LogConfiguratorManagementInterface;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.util.Properties;

import javax.management.MBeanServer;

public class DispatcherJ2EELVServer extends AbstractLVServer implements J2EELVServer
{

	private static final Logger LOG = new Logger(DispatcherJ2EELVServer.class);
	private static final Tracer TRACE = new Tracer(DispatcherJ2EELVServer.class);

	private CommunicationServiceContext serviceContext_;
  
	public DispatcherJ2EELVServer(CommunicationServiceContext serviceContext, Properties serviceProperties)
	{
		super();
		serviceContext_ = serviceContext;

		// initialize mbean server
		ServiceContainerContext scontext = (ServiceContainerContext)serviceContext.getContainerContext();
		// Looked up once, at construction; the cast throws ClassCastException if the interface
		// registered as "jmx" is not an MBeanServer.
		mbeanServer_ = (MBeanServer)scontext.getObjectRegistry().getServiceInterface("jmx");
	}
  
	public int getClusterNodeID()
	{
		ClusterContext cluContext = (ClusterContext)serviceContext_.getClusterContext();
		return cluContext.getClusterMonitor().getCurrentParticipant().getClusterId();    
	}

	public String getClusterNodeName()
	{
		ClusterContext cluContext = (ClusterContext)serviceContext_.getClusterContext();
		return cluContext.getClusterMonitor().getCurrentParticipant().getName();    
	}
  
	/**
	 * Always false, which marks this server as integrated into the container rather than
	 * standalone.
	 */
	public boolean isStandalone() { return false;}
    
    public LogConfiguratorManagementInterface getLogConfigurator()
    {
        ServiceContainerContext scContext = (ServiceContainerContext)serviceContext_.getContainerContext();
        return (LogConfiguratorManagementInterface)scContext.getObjectRegistry().getServiceInterface("log");
    }

    /**
     * Returns the current service context for this server. 
     * 
     * @return the service context
     */
    public ServiceContext getServiceContext() {
    	return serviceContext_; 
    }

}
