package com.ixnolor.bam.jmx.connector.rmi;

import com.sap.ni.NI;
import com.sap.ni.NiException;
import com.sap.ni.NiHandle;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * Serializable so it can be passed with RMI references.
 */
public class NIClientSocketFactory extends RMISocketFactory implements Serializable {

  private static final Tracer TRACE = new Tracer(NIClientSocketFactory.class);
  private static final Logger LOG = new Logger(NIClientSocketFactory.class);
  private String routerString;

  /**
   * Creates an NI socket to the given host and port, routed through the
   * router string.
   * 
   * @param host
   *          the target host
   * @param port
   *          the target service port
   * 
   * @return Socket, the socket (over NI) used to
   *         communicate with the server object
   * 
   * @throws IOException
   * if input/output exception occurs during opening of the socket
   * 
   */
  public Socket createSocket( String host, int port) throws IOException {
    //Turn off compulsory default routing ("/")
    if( routerString == null || routerString.length() == 0 ) {
      // Set routerString to default:
      routerString = "";
    }
    // A null or empty router string becomes "", giving a direct route. For example, host "srv" and
    // port 26000 give "/H/srv/S/26000".
    NiHandle hdl = null;
    try{
      // target host and service are appended to the router string
      String route = routerString + "/H/" + host + "/S/" + port;
      TRACE.traceDebug("connecting NI handle (route = '" + route + "'.");
      hdl = new NiHandle( route, 3, NI.NI_TALK_NATIVE2 );
      return hdl.getSocket();
    } catch (NiException niEX) {
      TRACE.traceError("connecting NI handle failed! " + niEX.getMessage());
      LOG.logError("connecting NI handle failed! " + niEX.getMessage());
      // NiException is reported as IOException. Only the text of the NiException is kept, not
      // the exception as cause.
      throw new IOException( niEX.toString() );
    } // try-catch
  } // createSocket

  /**
   * Set the router string prepended to the route in this factory's createSocket() method.
   * @param route, the router string to be used when opening sockets 
   */
  public void setRouterString( String route ) {
    TRACE.traceInfo( "Setting routerString to " + route );
    // Takes effect on the next createSocket. Null or empty means a direct route.
    this.routerString = route;
  } // setRouterString

  public ServerSocket createServerSocket( int port ) throws IOException {
    // Port 0 becomes 26000 instead of an ephemeral port, matching the NIStandaloneLVServer
    // default.
    if( port == 0 ) {
      // default port
      port = 26000;
    }
    TRACE.traceInfo( " ClientSocketFactory: >creating ServerSocket on port " + port );
    // A plain java.net ServerSocket, not opened through NI.
    return new ServerSocket( port );
  }
}
