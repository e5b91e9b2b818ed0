package com.ixnolor.bam.jmx.connector.rmi;

import com.ixnolor.bam.jmx.connector.HostDescriptor;

import java.io.IOException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * A local representative (proxy) for the various remote J2EE/Standalone
 * implementations of the LogViewer server
 */
public class JRMPConnectorClient extends AbstractConnectorClient {

  public JRMPConnectorClient(HostDescriptor hd) throws NamingException, IOException {
    Properties p = new Properties();
    p.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
    p.put("java.naming.provider.url", "rmi://" + hd.getConnectionURL());

    // Credentials are set only for a non-empty user. A password without a user is ignored.
    if (hd.getUser() != null && hd.getUser().length() != 0) {
      p.put("java.naming.security.principal", hd.getUser());
      if (hd.getPassword() != null)
        p.put("java.naming.security.credentials", hd.getPassword());
    }

    // The NI client socket factory is installed before the lookup so the stub's connections go
    // through NI.
    init(p);
    InitialContext ctx = new InitialContext(p);
    // Must match LVServerFactory.REMOTE_MBEAN_SERVER.
    Object o = ctx.lookup("RemoteMBeanServer");
    ctx.close();
    mBServer = (RMIConnectorServer) PortableRemoteObject.narrow(o, RMIConnectorServer.class);
    initConnectorThreads();
  }

  /**
   * Looks up the server with the given environment properties, without
   * installing the NI client socket factory.
   * 
   * @param p
   *          environment properties
   * @exception NamingException
   *              e.g. when the lookup of the object fails
   * @exception IOException
   */
  public JRMPConnectorClient(Properties p) throws NamingException, IOException {
    // init is not called, so connections use whatever socket factory is already installed in the
    // JVM.
    InitialContext ctx = new InitialContext(p);
    Object o = ctx.lookup("RemoteMBeanServer");
    ctx.close();
    mBServer = (RMIConnectorServer) PortableRemoteObject.narrow(o, RMIConnectorServer.class);
    initConnectorThreads();
  }
}
