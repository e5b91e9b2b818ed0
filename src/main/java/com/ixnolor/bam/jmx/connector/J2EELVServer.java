/*
 * Extends LVServer with access to the hosting container's service context and log configurator, as
 * DispatcherJ2EELVServer provides.
 */
package com.ixnolor.bam.jmx.connector;

import com.sap.engine.frame.ServiceContext;
import com.sap.engine.services.log_configurator.admin.LogConfiguratorManagementInterface;

public interface J2EELVServer extends LVServer
{
    public ServiceContext getServiceContext();
    public LogConfiguratorManagementInterface getLogConfigurator();
}
