package com.ixnolor.bam.jmx.connector;

import com.ixnolor.bam.jmx.connector.rmi.NIClientSocketFactory;
import com.ixnolor.bam.util.Logger;

import java.io.IOException;
import java.rmi.server.ObjID;
import java.rmi.server.RMISocketFactory;
import java.util.Properties;

import javax.naming.NamingException;

import sun.rmi.server.UnicastServerRef;
import sun.rmi.transport.LiveRef;

/**
 * NIStandaloneLVServer is a class so that BAM can export it over NI and allow
 * clients on NI to invoke its remote methods (that is, the ones declared in the
 * AbstractLVServer class and implemented via JMX (delegation) 
 */
public class NIStandaloneLVServer extends StandaloneLVServer {

  /** The logger for this class. */
  private static final Logger LOG = new Logger(NIStandaloneLVServer.class);
  /** server id */
  public static int SERVER_ID = 168;

  /**
   * Kept when NI_port cannot be parsed. This is the same default that
   * NIClientSocketFactory.createServerSocket uses for port 0.
   */
  private int niPort_ = 26000; //default value in case of exception
  
  /**
   * Constructor for the NIStandaloneLVServer class.<br>
   * 
   * Reads the NI port from the properties (property NI_port), installs the NI
   * server socket factory and exports this object on that port.
   * 
   * We need to setup NI before exporting the object.
   * 
   * @param p
   *          environment properties
   * @exception NamingException
   * @exception IOException
   *              e.g. when setting the socket factory or exporting fails
   * @see com.ixnolor.bam.jmx.connector.rmi.NIClientSocketFactory
   * @see com.ixnolor.bam.jmx.connector.AbstractLVServer
   */
  public NIStandaloneLVServer(Properties p) throws NamingException, IOException {
    //read the NI port from the properties
    try {
      // A missing NI_port passes null to parseInt. That throws NumberFormatException, so it also
      // falls back to 26000.
      niPort_ = Integer.parseInt( p.getProperty( "NI_port" ) );
    } catch (NumberFormatException nfe) {
      LOG.logWarning( "NI port is not set up correctly ("
                      + nfe.getMessage()
                      + ") . Therefore it will be defaulted to standard port "
                      + niPort_
                     );
    }
    // The implicit super() only creates the MBeanServer, so this object is not bound in JNDI. The
    // NI factory must be installed before exporting so the listening socket is created through it.
    // RMISocketFactory accepts a factory only once per JVM, so a second install throws.
    LOG.logInfo( "Logviewer Standalone server is using NI and binding the RMIConnectorServer object to port "+ niPort_ );
    // set socket factory
    RMISocketFactory.setSocketFactory( new NIClientSocketFactory() );
    // create live ref
    LiveRef lr = new LiveRef(new ObjID(SERVER_ID), niPort_);
    // A fixed object id (SERVER_ID) gives the exported object the same identifier on every start.
    UnicastServerRef usr = new UnicastServerRef(lr);
    // export instance
    usr.exportObject(this, null);
  }
}
