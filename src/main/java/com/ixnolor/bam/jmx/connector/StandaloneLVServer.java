package com.ixnolor.bam.jmx.connector;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.management.MBeanServerFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * StandaloneLVServer is a class so that BAM can export it as a remote object
 * and allow clients to invoke its remote methods
 * (that is, the ones declared in the AbstractLVServer class and implemented
 * via JMX (delegation) 
 */
public class StandaloneLVServer extends AbstractLVServer {

  /**
   * Creates a fresh MBeanServer without exporting or binding. NIStandaloneLVServer relies on this
   * so it can do its own NI export.
   */
  public StandaloneLVServer() {
    mbeanServer_ = MBeanServerFactory.createMBeanServer();
  }

  public StandaloneLVServer(Properties p)
    throws NamingException, RemoteException {
    this();
    // Exported before binding, so the registry gets a remote reference.
    PortableRemoteObject.exportObject(this);

    // Now we rebind it to the registry
    InitialContext ctx = new InitialContext(p);
    ctx.rebind(LVServerFactory.REMOTE_MBEAN_SERVER, this);
  }

  /**
   * A standalone server has no cluster, so the id is 0 and the name is empty.
   */
  public int getClusterNodeID() {
    return 0;
  }

  public String getClusterNodeName() {
    return "";
  }

  public boolean isStandalone() {
    return true;
  }
}
