package com.ixnolor.bam.jmx.connector.rmi;

import com.sap.tc.logging.Location;
import com.ixnolor.bam.jmx.connector.ConnectorClient;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Callable;
import com.ixnolor.bam.util.ConnectorClientPooledExecutor;
import com.ixnolor.bam.util.FutureResult;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.util.Properties;

/**
 * Each proxied call runs on the shared pooled executor while the calling thread blocks until the
 * result is set.
 */
public abstract class AbstractConnectorClient implements ConnectorClient {

  private static final Logger LOGGER = new Logger( AbstractConnectorClient.class );
  private static final Tracer TRACER = new Tracer( AbstractConnectorClient.class );

  protected RMIConnectorServer mBServer;
  /**
   * Static and shared by all clients, because the RMI socket factory can be installed only once
   * per JVM.
   */
  protected static NIClientSocketFactory clientSocketFactory;
  private ConnectorClientPooledExecutor mClientConnectorPooledExecutor;

  /**
   * Connection initialization.
   *
   * Installs the NI client socket factory once. Called by the subclasses.
   * @param p environmental properties.
   * @throws IOException
   */
  protected void init(Properties p) throws IOException {

    // One client at a time checks and installs. The field is assigned before setSocketFactory. If
    // that call throws, later clients will not retry the install.
    synchronized (AbstractConnectorClient.class) {
      if (clientSocketFactory == null) {
        clientSocketFactory = new NIClientSocketFactory();
        RMISocketFactory.setSocketFactory(clientSocketFactory);
      }
    }
  }

  /**
   * Obtains the shared pooled executor that runs the remote invocations.
   */
  protected void initConnectorThreads() {

    //For every request that we received from the client for each operations we use this connectorPooledExecutor.
    //Getting the mClientConnectorPooledExecutor instance.
    mClientConnectorPooledExecutor = ConnectorClientPooledExecutor.getInstance();

    TRACER.traceInfo("The ClientConnectorPooledExecutor spawned the worker threads. Num of threads=" + mClientConnectorPooledExecutor.toString());
  }

  /**
   * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
   */
  public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {

    //First of all, we create a Callable instance, that will have the remote execution method invocation
    Runnable command;
    //Create the FutureResult object, which will be used to return the remote invocation result back to the invoker.
    FutureResult futureResult = new FutureResult();

    //Setter for the futurResult
    command = futureResult.setter(
      new Callable() {

        public Object call() {

          try {
            // Only the method name, parameter types and args are sent. The proxy argument is not
            // used.
            return mBServer.invoke(method.getName(), method.getParameterTypes(), args);
          }
          catch (RemoteException ex) {
            // checked exceptions are wrapped into a runtime exception
            throw new BAMRuntimeException( Location.getLocation( AbstractConnectorClient.class ) , ex);
          }
          catch (IllegalAccessException ex) {
            // All three checked exceptions are wrapped the same way, so call() throws only
            // unchecked exceptions.
            throw new BAMRuntimeException( Location.getLocation( AbstractConnectorClient.class ) , ex);
          }
          catch (InvocationTargetException ex) {
            throw new BAMRuntimeException( Location.getLocation( AbstractConnectorClient.class ) , ex);
          }
        }
      }
    );

    try {
      // initConnectorThreads must have run. The constructors call it last, so any invoke before
      // that fails here.
      if (mClientConnectorPooledExecutor == null)
        throw new IllegalStateException("The mClientConnectorPooledExecutor should not be null at this point. Should have called spawnWorkerThreads!!");

      //Then the command object will be passed to the WorkerThread (ClientConnectorPooledExecutor) for execution.
      //The WorkerThread will pick up and run the remote invocation internally (i.e. launch its run method)
      //The result will be set to the FutureResult.
      mClientConnectorPooledExecutor.execute(command);

      //The invoker then can collect the result from the FutureResult object.
      //The FutureResult object is blocking object. It will waits (blocks) until the result is done.
      return futureResult.get();
    }
    catch (InterruptedException ex) {
      // An interrupt while waiting for the result is wrapped, not rethrown as is.
      throw new BAMRuntimeException( Location.getLocation( AbstractConnectorClient.class ) , ex);
    }
    catch (InvocationTargetException ex) {
      // A failure reported by get() is wrapped in the same runtime exception.
      throw new BAMRuntimeException( Location.getLocation( AbstractConnectorClient.class ) , ex);
    }
  }
}
