package com.ixnolor.bam.jmx.connector;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ServiceContext;
import com.sap.engine.frame.ServiceException;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.ServiceContainerContext;
import com.sap.engine.services.log_configurator.admin.LogConfiguratorManagementInterface;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewerManagement;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewerManagementImpl;
import com.ixnolor.bam.util.BAMConfigurationHandler;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.util.Properties;

import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Runs inside the engine and uses the engine's MBeanServer instead of creating its own.
 */
public class ServerJ2EELVServer extends AbstractLVServer implements J2EELVServer {
  /** Logger **/
  private static final Logger LOG = new Logger(ServerJ2EELVServer.class);
  private static final Tracer TRACE = new Tracer(ServerJ2EELVServer.class);

  // variable is set to be used in the getClusterNode methods.
  private ApplicationServiceContext serviceContext_;

  public ServerJ2EELVServer(ApplicationServiceContext serviceContext, Properties props) throws NamingException, ServiceException {
    // Stored first because getClusterNodeID, getClusterNodeName and getLogConfigurator read it,
    // and LogViewerManagementImpl receives this object before the constructor returns.
    serviceContext_ = serviceContext;

    // the engine's MBeanServer is obtained from the "jmx" service
    mbeanServer_ = (MBeanServer) ((ServiceContainerContext) serviceContext.getContainerContext()).getObjectRegistry().getServiceInterface("jmx");
    // rebind replaces whatever is bound under the name. Since the factory constructs a new server
    // on each call, the latest one takes over the name.
    InitialContext ctx = new InitialContext(props);

    // bind this server in the naming context
    ctx.rebind(LVServerFactory.REMOTE_MBEAN_SERVER, this);

    TRACE.traceInfo("The classloader is: ["+Thread.currentThread().getContextClassLoader()+"]");

    // Receives this before startSocket has run.
    LogViewerManagement runtime = new LogViewerManagementImpl(this);

    TRACE.traceInfo("The runtime obtained is["+runtime+"]");

    // register the management interface of the log viewer
    ((ServiceContext) serviceContext).getServiceState().registerManagementInterface(runtime);

    TRACE.traceInfo("Log Viewer Server started!");

    // The socket is started last. If binding or registration throws, no socket is opened.
    startSocket(BAMConfigurationHandler.getLogviewerProperties());
  } // constructor

  /**
   * Returns the cluster Node Id.
   * @return int.
   */
  public int getClusterNodeID() {
    // Read from the cluster monitor on every call, not cached.
    return ((ClusterContext)serviceContext_.getClusterContext()).getClusterMonitor().getCurrentParticipant().getClusterId();
  }

  /**
   * Returns a cluster node name.
   * @return String The cluster node name
   */
  public String getClusterNodeName() {
    return ((ClusterContext)serviceContext_.getClusterContext()).getClusterMonitor().getCurrentParticipant().getName();
  }

  /**
   * This server runs inside the J2EE engine, so it is not standalone.
   * @return boolean always return false
   */
  public boolean isStandalone() {
    // StandaloneLVServer returns true and reports node id 0 and an empty name.
    return false;
  }

  /**
   * Instance of the LogConfigurator service.
   * @return LogConfiguratorManagementInterface handle to the config manageable resources.
   * 
   * @see com.sap.engine.services.log_configurator.admin.LogConfiguratorManagementInterface
   * 
   */
  public LogConfiguratorManagementInterface getLogConfigurator() {
    // The service is looked up in the registry on every call.
    return (LogConfiguratorManagementInterface) ((ServiceContainerContext) serviceContext_.getContainerContext()).getObjectRegistry().getServiceInterface("log_configurator");
  }

  /**
   * The logviewer service context instance.
   * @return ServiceContext logviewer service context instance.
   * 
   * @see com.sap.engine.frame.ServiceContext
   */
  public ServiceContext getServiceContext() {
    return serviceContext_;
  } // getServiceContext
}
