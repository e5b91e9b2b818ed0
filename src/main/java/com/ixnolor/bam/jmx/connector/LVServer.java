package com.ixnolor.bam.jmx.connector;

import com.ixnolor.bam.jmxadapter.util.LogDirectory;

import java.util.Properties;

import javax.management.MBeanServer;

public interface LVServer
{
    public MBeanServer getMBeanServer();
    
    public int getClusterNodeID();

    /**
     * Returns the name of the current cluster node.
     */
    public String getClusterNodeName();
    
    /**
     * Returns the MBeanServer id of the invoked MBeanServer.
     */
    public String getMBeanServerID();  
    
    /**
     * Returns true if the standalone connector is used, false if logviewer is integrated into the framework.  
     */
    public boolean isStandalone();

    /**
     * Initialize logviewer
     */
    public void init(Properties serviceProperties);  
    
    /**
     * Returns the default log directory for this service.
     *  
     * @return the default log directory. 
     */
    public LogDirectory getLogDirectory();
    
    /**
     * Sets the default log directory for the logviewer service to be used when
     * creating the log controller facade.
     * 
     * @param logDirectory The default log directory for logviewer. 
     */
    public void setLogDirectory(LogDirectory logDirectory);
}
