package com.ixnolor.bam.jmx.connector;

import com.ixnolor.bam.j2ee.services.logviewer.LogViewerManagement;
import com.ixnolor.bam.jmx.connector.rmi.IntegratedConnectorClient;
import com.ixnolor.bam.jmx.connector.rmi.JRMPConnectorClient;
import com.ixnolor.bam.jmx.connector.rmi.NIConnectorClient;
import com.ixnolor.bam.jmx.connector.rmi.VAConnectorClient;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.NamingException;

public class LVMBeanServerFactory
{

    private static Map lvMBeanServers__;

    private static LVMBeanServer vaLVMBeanServer__;

    static
    {
        lvMBeanServers__ = new HashMap();
    }

    /**
     * Connects to the LogViewerServer specified and returns its mbeanserver.
     * 
     * @param aHostDescriptor
     *            description of the host and server, that we want to connect to
     * @return the proxy LVMBeanServer representing the actual mbeanserver in the
     *             host specified, or null if the protocol is not supported.
     * @throws IllegalArgumentException
     *             if invalid parameters are specified in the aHostDescriptor.
     * @throws NotBoundException
     *             if no server is bound to the name returned from the
     *             aHostDescriptor.
     * @throws NamingException
     * @throws IOException
     */
    public static synchronized LVMBeanServer getLVMBeanServer(
            HostDescriptor aHostDescriptor) throws IllegalArgumentException,
            NamingException, NotBoundException, IOException
    {
        LVMBeanServer lvMBeanServer = null;
        lvMBeanServer = (LVMBeanServer) lvMBeanServers__.get(aHostDescriptor);

        if (lvMBeanServer == null)
        {
            ConnectionProtocol protocol = aHostDescriptor.getProtocol();
            ConnectorClient client = null;
            if (protocol.equals(ConnectionProtocol.JRMP))
            {
                client = new JRMPConnectorClient(aHostDescriptor);
            } else if (protocol.equals(ConnectionProtocol.NI_JRMP))
            {
                client = new NIConnectorClient(aHostDescriptor);
            } else if (protocol.equals(ConnectionProtocol.P4))
            {
                client = new JRMPConnectorClient(aHostDescriptor);
            } else if (protocol.equals(ConnectionProtocol.LOCAL))
            {
                client = new IntegratedConnectorClient();
            } else
            {
                return null;
            }

            aHostDescriptor.setConnected(true);
            aHostDescriptor.setConnectionErrorMessage("");

            lvMBeanServer = (LVMBeanServer) Proxy
                    .newProxyInstance(LVMBeanServer.class.getClassLoader(),
                            new Class[]
                            { LVMBeanServer.class }, client);
            lvMBeanServers__.put(aHostDescriptor, lvMBeanServer);
        }
        return lvMBeanServer;

    }

    /**
     * Creates a proxy LVMBeanServer connected through JRMP using the given
     * connection properties.
     * 
     * @param aConnectionProperties
     *            the properties used to create the JRMP connector client
     * @return the proxy LVMBeanServer
     * @throws NamingException
     * @throws IOException
     */
    public static synchronized LVMBeanServer createJRMPLVMBeanServer(
            Properties aConnectionProperties) throws NamingException,
            IOException
    {
        ConnectorClient client = null;
        client = new JRMPConnectorClient(aConnectionProperties);

        return (LVMBeanServer) Proxy.newProxyInstance(
                LVMBeanServer.class.getClassLoader(), new Class[]
                { LVMBeanServer.class }, client);
    }

    /**
     * Returns and initializes if needed the VA MBeanServer.
     * 
     * @return the VA proxy LVMBeanServer
     * @throws RemoteException
     */
    public static synchronized LVMBeanServer getLVMBeanServer(
            LogViewerManagement aLogViewerManagement) throws RemoteException
    {
        if (vaLVMBeanServer__ == null)
            vaLVMBeanServer__ = (LVMBeanServer) Proxy.newProxyInstance(
                    LVMBeanServer.class.getClassLoader(), new Class[]
                    { LVMBeanServer.class }, new VAConnectorClient(
                            aLogViewerManagement));

        return vaLVMBeanServer__;
    }

    public static synchronized void resetLVMBeanServer(HostDescriptor hd)
    {
        lvMBeanServers__.remove(hd);
    }

    public static synchronized void resetFactory()
    {
        vaLVMBeanServer__ = null;
        lvMBeanServers__ = new HashMap();
    }

}
