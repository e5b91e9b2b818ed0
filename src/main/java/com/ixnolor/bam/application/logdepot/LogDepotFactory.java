package com.ixnolor.bam.application.logdepot;

import com.ixnolor.bam.j2ee.services.logviewer.LogViewerManagement;
import com.ixnolor.bam.jmx.connector.ConnectionProtocol;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.jmx.connector.LVMBeanServer;
import com.ixnolor.bam.jmx.connector.LVMBeanServerFactory;
import com.ixnolor.bam.util.BAMConfigRuntimeException;
import com.ixnolor.bam.util.BAMSysRuntimeException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.NamingException;

/**
 * <p>The <code>LogDepotFactory</code> is responsible for the creation of LogDepots located at a specific
 * location. It provides facilities to create IntegratedLogDepots, HostLogDepots and VALogDepots.</p>
 */
public class LogDepotFactory {
    private static final Tracer TRACE__ = new Tracer(LogDepotFactory.class);
    private static final Logger LOG__ = new Logger(LogDepotFactory.class);

    public static final String CLUSTER_NODE_ID_PROPERTY_NAME = "SAP_J2EEClusterNode";

    // hashmap of remote log depots, accessed by host descriptor
    private static Map hostDepots__ = new HashMap();
    // hashmap of all visible VA log depots, accessed by clusternodeID
    private static Map vaDepots__ = null;

    public static final HostDescriptor INTEGRATED_HOST_DESCRIPTOR__ = new HostDescriptor(
            "localhost", "0", ConnectionProtocol.LOCAL, true, null, null, null, "Local Logs"
    );

    public static synchronized IntegratedLogDepot getIntegratedLogDepot() {
        // the integrated depot is always registered under this fixed cluster node identifier
        return (IntegratedLogDepot)getHostLogDepot(INTEGRATED_HOST_DESCRIPTOR__, "\"\"");
    }

    /**
     * Return a map of HostLogDepots corresponding to a given HostDescriptor. Maybe
     * more than one depot per cluster instance needs to be created.
     * Hashmap is expected to be readonly.
     */
    public static synchronized Map getHostLogDepots(HostDescriptor hd) {
        Map depots = (Map)hostDepots__.get(hd);

        if (depots == null) {
            Set facades = findFacadeObjectNames(hd);
            depots = getDepots(hd, facades);
        }

        return depots;
    }

    /**
     * Return one HostLogDepot for a cluster node identifier.
     */
    public static synchronized HostLogDepot getHostLogDepot(HostDescriptor hd, String clusterNodeID) {
        Map depots = getHostLogDepots(hd);
        return (HostLogDepot)depots.get(clusterNodeID);
    }

    /**
     * Internally creates the depots needed and puts them into a hashmap.
     */
    private static Map getDepots(HostDescriptor hd, Set facades) {
        Map depots = new HashMap();

        for (Iterator itr = facades.iterator(); itr.hasNext(); ) {
            ObjectName facade = (ObjectName)itr.next();
            String clusterNodeID = facade.getKeyProperty(CLUSTER_NODE_ID_PROPERTY_NAME);
            LogDepot logDepot;

            // a depot with an INTEGRATED_HOST_DESCRIPTOR is a special one:
            // it allows to write/manipulate log lists stored in the guest
            // file system
            if (LogDepotFactory.INTEGRATED_HOST_DESCRIPTOR__.equals(hd)) {
                logDepot = new IntegratedLogDepot(hd, "\"\"");
            } else {
                logDepot = new HostLogDepot(hd, clusterNodeID);
            }

            depots.put(clusterNodeID, logDepot);
        }

        return depots;
    }

    /**
     * Return a map of VALogDepots.
     * Hashmap is expected to be readonly.
     * @param runtime the handle to the current JVM environment the LogViewer is running in.
     */
    public static synchronized Map getVALogDepots(LogViewerManagement runtime) {
        if (vaDepots__ == null) {
            Set facades = findFacadeObjectNames(runtime);
            vaDepots__ = getVADepots(runtime, facades);
        }

        return vaDepots__;
    }

    /**
     * Return one VALogDepot for a cluster node identifier.
     * @param runtime the handle to the current JVM environment the LogViewer is running in.
     */
    public static synchronized VALogDepot getVALogDepot(LogViewerManagement runtime, String clusterNodeID) {
        Map depots = getVALogDepots(runtime);
        return (VALogDepot)depots.get(clusterNodeID);
    }

    /**
     * Builds a map of VALogDepots corresponding to the facades found.
     */
    private static Map getVADepots(LogViewerManagement runtime, Set facades) {
        Map depots = new HashMap();

        for (Iterator itr = facades.iterator(); itr.hasNext(); ) {
          ObjectName facade = (ObjectName)itr.next();
          String clusterNodeID = facade.getKeyProperty(CLUSTER_NODE_ID_PROPERTY_NAME);
          depots.put(clusterNodeID, new VALogDepot(runtime, clusterNodeID));
        }

        return depots;
    }

    static LVMBeanServer getLVMBeanServer(LogViewerManagement runtime) {
        try {
            return LVMBeanServerFactory.getLVMBeanServer(runtime);
        } catch (RemoteException ex) {
              LOG__.logException(ex);
              throw new BAMSysRuntimeException(LOG__.getLocation(), "UNABLE_TO_CREATE_REMOTE_MBEAN_SERVER", ex);
        }
    }

    static LVMBeanServer getLVMBeanServer(HostDescriptor hostDescriptor) {
        LVMBeanServer beanServer = null;
        try {
            beanServer = LVMBeanServerFactory.getLVMBeanServer(hostDescriptor);
        } catch (NamingException ex) {
            hostDescriptor.setConnected(false);
            hostDescriptor.setConnectionErrorMessage(ex.getMessage());
            // problem with naming service
            LOG__.logOriginalException(ex);
            throw new BAMConfigRuntimeException(LOG__.getLocation(), "URL_NOT_FOUND", new Object[] { hostDescriptor.getConnectionURL() }, ex);
         // if we connect remote, we maybe get an illegal argument exception
        } catch (IllegalArgumentException e) {
            hostDescriptor.setConnected(false);
            hostDescriptor.setConnectionErrorMessage(e.getMessage());
            LOG__.logOriginalException(e);
            throw new BAMConfigRuntimeException(LOG__.getLocation(), "URL_NOT_FOUND", new Object[] { hostDescriptor.getConnectionURL() }, e);
        } catch (IOException ex) {
            hostDescriptor.setConnected(false);
            hostDescriptor.setConnectionErrorMessage(ex.getMessage());
            // network problems
            LOG__.logOriginalException(ex);
            throw new BAMConfigRuntimeException(LOG__.getLocation(), "URL_NOT_FOUND", new Object[] { hostDescriptor.getConnectionURL() }, ex);
        } catch (NotBoundException e) {
            hostDescriptor.setConnected(false);
            hostDescriptor.setConnectionErrorMessage(e.getMessage());
            // problem with naming service
            LOG__.logOriginalException(e);
            throw new BAMConfigRuntimeException(LOG__.getLocation(), "URL_NOT_FOUND", new Object[] { hostDescriptor.getConnectionURL() }, e);
        }
        return beanServer;
    }

    /**
     * Returns a set of objectnames of located LogControllerFacades.
     */
    private static Set findFacadeObjectNames(HostDescriptor hostDescriptor) {
        String pattern = "*:j2eeType=LogControllerFacadeMBean,*";
        ObjectName objNamePattern;
        try {
            objNamePattern = new ObjectName(pattern);
        } catch (MalformedObjectNameException ex) {
            LOG__.logOriginalException(ex);
            throw new BAMSysRuntimeException(LOG__.getLocation(), "INVALID_LOG_CONTROLLER_FACADE_MBEAN_OBJECT_NAME", new Object[] {pattern}, ex);
        }
        LVMBeanServer mbeanServer = getLVMBeanServer(hostDescriptor);
        return mbeanServer.queryNames(objNamePattern, null);
    }

    /**
     * Returns a set of objectnames of located LogControllerFacades.
     */
    private static Set findFacadeObjectNames(LogViewerManagement runtime) {
        String pattern = "*:j2eeType=LogControllerFacadeMBean,*";

        try {
            ObjectName objNamePattern = new ObjectName(pattern);
            LVMBeanServer mbeanServer = LVMBeanServerFactory.getLVMBeanServer(runtime);
            return mbeanServer.queryNames(objNamePattern, null);
        } catch (MalformedObjectNameException ex) {
            LOG__.logOriginalException(ex);
            throw new BAMSysRuntimeException(LOG__.getLocation(), "UNABLE_TO_CREATE_LOG_CONTROLLER_FACADE_MBEAN_FROM_OBJECT_NAME", new Object[] {pattern}, ex);
        } catch (RemoteException ex) {
            LOG__.logException(ex);
            throw new BAMSysRuntimeException(LOG__.getLocation(), "UNABLE_TO_CREATE_REMOTE_MBEAN_SERVER", ex);
        }
    }

    /**
     * Reset a host descriptor -> log depot mapping
     * @param hd the HostDescriptor
     */
    public static void resetHostLogDepots(HostDescriptor hd) {
        hostDepots__.remove(hd);
        LVMBeanServerFactory.resetLVMBeanServer(hd);
    }

    /**
     * reset the LogDepotFactory
     */
    public static void resetFactory() {
        hostDepots__ = new HashMap();
        vaDepots__ = null;
        LVMBeanServerFactory.resetFactory();
    }
}
