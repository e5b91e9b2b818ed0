/*
 * Provides the shared base for log viewer servers that expose an MBeanServer to remote callers.
 * init registers the log controller facade MBean with a session expiration, then registers log
 * types, then sets handlers and readers, and finally may start a socket listener, all from the
 * same service properties. Remote calls arrive through invoke, which uses reflection to call
 * MBeanServer interface methods on the mbeanServer_ field. Subclasses must assign that field and
 * supply the cluster node identity and the standalone flag.
 */
package com.ixnolor.bam.jmx.connector;

import com.ixnolor.bam.communication.SocketMultiServer;
import com.ixnolor.bam.j2ee.services.logviewer.MBeanRegistrar;
import com.ixnolor.bam.jmx.connector.rmi.RMIConnectorServer;
import com.ixnolor.bam.jmxadapter.util.LogDirectory;
import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.util.BAMSysRuntimeException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Properties;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public abstract class AbstractLVServer implements LVServer, RMIConnectorServer
{

	private static final Logger LOG = new Logger(AbstractLVServer.class);
	private static final Tracer TRACE = new Tracer(AbstractLVServer.class);

  public static final String REMOTE_MBEAN_SERVER = "RemoteMBeanServer";

  /**
   * Assigned by subclasses, for example in their constructor; getMBeanServerID returns null while
   * it is unset, and invoke needs it set before any reflective call.
   */
  protected MBeanServer mbeanServer_;

  protected LogDirectory mLogDirectory;

  /**
   * The steps run in a fixed order: the facade MBean is registered before the log types, and
   * handlers and readers are set only after both. The socket starts last, so it opens only if
   * every registration step returned without throwing.
   */
  public void init(Properties serviceProperties)
  {
    MBeanRegistrar registar = new MBeanRegistrar(this);
    long expiration = getExpiration(serviceProperties);
    registar.registerLogControllerFacadeMBean(expiration);

    registar.registerLogTypes(serviceProperties);
    registar.setHandlersAndReaders();

    startSocket(serviceProperties);
  }

  /** 
   * Determines the expiration of a JMX session in milli seconds
   * 
   * @return 12*60*60*1000 milliseconds (12 hours) by default
   */

  protected long getExpiration(Properties serviceProps)
  {
    // expiration should be specified in milli seconds
    long expiration = 12 * 60 * 60 * 1000; // 12 h as default

    if (serviceProps != null)
    {
      // The value is fetched with get and cast, so it must be stored as a String object; a
      // non-String value makes the cast throw ClassCastException.
      String expirationAsString = (String) serviceProps.get("SessionExpiration");

      // The property is given in seconds, so "3600" becomes 3,600,000 ms. A non-numeric value
      // makes parseLong throw NumberFormatException, which neither this method nor init catches.
      if (expirationAsString != null)
      {
        // expiration specified in service props in seconds !
        expiration = Long.parseLong(expirationAsString) * 1000;
      }
    }

    return expiration;
  }
  
  /**
   * Unlike getExpiration, this method calls getProperty on serviceProperties without a null check,
   * so init needs a non-null Properties.
   */
  protected void startSocket(Properties serviceProperties)
  {
	  int portNumber = -1;
	  String keySockPort = serviceProperties.getProperty("socketPort");
	  if (keySockPort != null) {
		  // A non-integer port raises NumberFormatException and a listener failure raises
		  // BAMAppException; both are only logged, so init still completes normally.
		  try {
			  portNumber = Integer.valueOf(keySockPort).intValue();
			  SocketMultiServer msSocketListener = new SocketMultiServer(portNumber);
			  msSocketListener.start();
		  } catch (NumberFormatException nfe) {
			  LOG.logWarning("Specified socket port ["+keySockPort+"] is invalid. Using standard 5465");
		  } catch (BAMAppException bae) {
			  LOG.logException(bae);
		  }
	  } else {
		  // don't open socket connection if no socket port was specified
		  TRACE.traceInfo("No socket port for registering logs was specified in the properties [Logviewer_socketPort]. Therefore no socket connection will be opened.");
	  }
  }

  public String getMBeanServerID()
	{
		if (mbeanServer_ == null)
			return null;

		// The ID is the "MBeanServerId" attribute of the standard MBeanServerDelegate. Each
		// checked JMX failure is logged and rethrown as an unchecked BAMSysRuntimeException, and
		// only AttributeNotFoundException gets its own message key.
		try
		{
			// get the MBeanServer delegate object
			ObjectName delegateName =
				new ObjectName("JMImplementation:type=MBeanServerDelegate");

			// get the mbean server delegate
			ObjectName serverDelegate =
				mbeanServer_
					.queryNames(delegateName, null)
					.iterator()
					.next();

			// get the mbean server ID attribute from the delegate
			return mbeanServer_.getAttribute(delegateName, "MBeanServerId").toString();

		} catch (MalformedObjectNameException e)
		{
			LOG.logOriginalException(e);
			throw new BAMSysRuntimeException(TRACE.getLocation(), "UNABLE_TO_GET_MBEAN_SERVER_ID", e);
		} catch (AttributeNotFoundException e)
		{
			LOG.logOriginalException(e);
			throw new BAMSysRuntimeException(TRACE.getLocation(), "INVALID_MBEAN_SERVER_ID", e);
		} catch (InstanceNotFoundException e)
		{
			LOG.logOriginalException(e);
			throw new BAMSysRuntimeException(TRACE.getLocation(), "UNABLE_TO_GET_MBEAN_SERVER_ID", e);
		} catch (MBeanException e)
		{
			LOG.logOriginalException(e);
			throw new BAMSysRuntimeException(TRACE.getLocation(), "UNABLE_TO_GET_MBEAN_SERVER_ID", e);
		} catch (ReflectionException e)
		{
			LOG.logOriginalException(e);
			throw new BAMSysRuntimeException(TRACE.getLocation(), "UNABLE_TO_GET_MBEAN_SERVER_ID", e);
		}
	}
  
  public MBeanServer getMBeanServer()
  {
    return mbeanServer_;
  }
  
  public abstract int getClusterNodeID();

  /**
     * if the corresponding method is not declared in the remote interface this method
     * raises a NoSuchMethodException wrapped into a BAMSysRuntimeException.*/
	
    public Object invoke(String methodName, Class[] parameterTypes, Object[] values)
			throws RemoteException, InvocationTargetException, IllegalAccessException
	{
      // set the context classloader to this class's own classloader, and back on every way out
      ClassLoader currentThreadClassloader = Thread.currentThread().getContextClassLoader();
      try
      {
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        
        // Answered directly instead of by reflection, because getMBeanServerID is not declared on
        // the MBeanServer interface.
        if (methodName.equals("getMBeanServerID"))
          return getMBeanServerID();
        
        // For MBeanServer.invoke the first two values are the target ObjectName and the operation
        // name, which the trace prints before and after the call.
        if(methodName.equals("invoke"))
        	if(TRACE.isInfoEnabled())
        		TRACE.traceInfo("Calling Method: " + values[0] + "->" + values[1]);

        // Only methods declared on MBeanServer with exactly these parameter types can be reached;
        // any other name or signature raises NoSuchMethodException.
        Method remoteMethod =
          MBeanServer.class.getMethod(methodName, parameterTypes);
        // Exceptions thrown by the MBeanServer arrive wrapped in InvocationTargetException and are
        // rethrown unchanged to the caller after logging.
        Object result = remoteMethod.invoke(mbeanServer_, values);

        if(methodName.equals("invoke"))
        	if(TRACE.isInfoEnabled())
        		TRACE.traceInfo("Finished calling method: " + values[0] + "->" + values[1]);
         
        return result;
      } catch (NoSuchMethodException ex)
      {
    	  LOG.logOriginalException(ex);
          throw new BAMSysRuntimeException(TRACE.getLocation(), "NO_SUCH_METHOD_DECLARATION", new Object[]{methodName, Arrays.asList(parameterTypes)},ex);
      } catch (InvocationTargetException ex)
      {
    	  LOG.logOriginalException(ex);
          throw ex;
      } catch (IllegalAccessException ex)
      {
    	  LOG.logOriginalException(ex);
          throw ex;
      } catch (RuntimeException ex)
      {
    	  LOG.logOriginalException(ex);
          throw ex;
      } finally
      {
        // Runs on every exit, including the early getMBeanServerID return and every exception, so
        // the calling thread gets back its previous context class loader.
        Thread.currentThread().setContextClassLoader(currentThreadClassloader);
      }

    }
    
    /**
     * Returns the current log directory object for this server. 
     * 
     * @return the log directory
     */
    public LogDirectory getLogDirectory() {
      return mLogDirectory;
    }
    
    public void setLogDirectory(LogDirectory logDirectory) {
      mLogDirectory = logDirectory;
    }

	public abstract boolean isStandalone();

	/**
	 * Returns the current framework cluster node name
	 * @return the name
	 */
	public abstract String getClusterNodeName();
}
