/*
 * Hands out one cached log viewer server per deployment kind, building it on the first request and
 * returning that same object afterwards; only the server-side J2EE variant is rebuilt on each
 * call. The cached objects live in static fields, and the arguments matter only on the call that
 * creates an instance.
 */
package com.ixnolor.bam.jmx.connector;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.CommunicationServiceContext;
import com.sap.engine.frame.ServiceException;
import com.ixnolor.bam.jmx.connector.rmi.IntegratedLVServer;
import com.ixnolor.bam.util.Tracer;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

public class LVServerFactory {

  /**
   * Name under which the standalone and server J2EE servers rebind themselves in the naming
   * context.
   */
  public static final String REMOTE_MBEAN_SERVER = "RemoteMBeanServer";

  private static Tracer TRACE = new Tracer(LVServerFactory.class);

  /**
   * Kept apart from the NI field, so the standalone and NI getters return different objects even
   * though NIStandaloneLVServer extends StandaloneLVServer.
   */
  private static StandaloneLVServer standaloneLVServer__;
  private static NIStandaloneLVServer niStandaloneLVServer__;
  private static DispatcherJ2EELVServer dispatcherJ2EELVServer__;
  private static ServerJ2EELVServer serverJ2EELVServer__;
  private static IntegratedLVServer integratedLVServer__;
  
  /**
   * The properties set up the naming context for the rebind; if the constructor throws, the field
   * stays null and the next call tries again.
   */
  public static StandaloneLVServer getStandaloneLVServer(Properties props) throws RemoteException, NamingException {
    if ( standaloneLVServer__ == null ) {
      standaloneLVServer__ = new StandaloneLVServer(props);
    }
    return standaloneLVServer__;
  }

  public static IntegratedLVServer getIntegratedLVServer() {
    if ( integratedLVServer__ == null ) {
      integratedLVServer__ = new IntegratedLVServer();
    }
    return integratedLVServer__;
  }
  
  /**
   * Returns an instance of NIStandaloneLVServer.
   * @param p Properties
   * @return NIStandaloneLVServer
   * @throws NamingException
   * @throws IOException
   * 
   */
  public static NIStandaloneLVServer getNIStandaloneLVServer(Properties p)
    throws NamingException, IOException {
    if ( niStandaloneLVServer__ == null ) {
      niStandaloneLVServer__ = new NIStandaloneLVServer(p);
    }
    return niStandaloneLVServer__;
  }

  /**
   * Returns an instance of DispatcherJ2EELVServer
   * @param serviceContext CommunicationServiceContext 
   * @param p Properties
   * @return DispatcherJ2EELVServer
   * 
   * @see com.sap.engine.frame.CommunicationServiceContext
   */
  public static DispatcherJ2EELVServer getDispatcherJ2EELVServer(CommunicationServiceContext serviceContext, Properties p) {
    if( dispatcherJ2EELVServer__ == null ) {
      dispatcherJ2EELVServer__ = new DispatcherJ2EELVServer(serviceContext, p);
    }
    return dispatcherJ2EELVServer__;
  }
  /**
   * Returns a new instance of ServerJ2EELVServer
   * @param serviceContext ApplicationServiceContext
   * @param p Properties
   * @return ServerJ2EELVServer
   * @throws ServiceException
   * @throws NamingException
   * 
   * @see com.ixnolor.bam.jmx.connector.ServerJ2EELVServer
   */
  public static ServerJ2EELVServer getServerJ2EELVServer(ApplicationServiceContext serviceContext, Properties p ) 
    throws ServiceException, NamingException {
    // Each call builds and rebinds a fresh server and registers another management interface,
    // replacing the cached reference.
    serverJ2EELVServer__ = new ServerJ2EELVServer(serviceContext, p);
    return serverJ2EELVServer__;
  }
}
