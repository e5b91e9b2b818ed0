/*
 * Starts and stops the log viewer server in three settings: as a standalone process from a
 * properties file, as an application service, and as a communication service. Each start path
 * loads its properties into BAMConfigurationHandler and reads the logviewer properties back from
 * it. It then obtains an LVServer from LVServerFactory, stores it in the static lvServer__, calls
 * notifyAll on lvServerLock and runs init. Only the communication service path also opens the
 * socket registration server. stop removes the LogDirectoryMBean from the MBean server of the
 * stored server, so it depends on a start path having set lvServer__.
 */
package com.ixnolor.bam.j2ee.services.logviewer;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.ApplicationServiceFrame;
import com.sap.engine.frame.CommunicationServiceContext;
import com.sap.engine.frame.CommunicationServiceFrame;
import com.sap.engine.frame.ServiceException;
import com.sap.jmx.ObjectNameFactory;
import com.sap.tc.logging.PropertiesConfigurator;
import com.ixnolor.bam.communication.SocketMultiServer;
import com.ixnolor.bam.jmx.connector.LVServer;
import com.ixnolor.bam.jmx.connector.LVServerFactory;
import com.ixnolor.bam.jmx.connector.StandaloneLVServer;
import com.ixnolor.bam.jmx.connector.rmi.RMIConnectorServer;
import com.ixnolor.bam.logcontroller.jmx.LogControllerFacade;
import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.util.BAMConfigurationHandler;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;
import com.ixnolor.bam.util.Version;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.naming.NamingException;

public class LogViewer implements ApplicationServiceFrame, CommunicationServiceFrame {
	private static Logger LOG = new Logger(LogViewer.class);
	private static Tracer TRACE = new Tracer(LogViewer.class);

	/**
	 * Shared by all start paths and read by stop and getLVServer. It stays null if no start path
	 * got as far as creating a server.
	 */
	private static LVServer lvServer__;

	/**
	 * A zero-length array used only as a monitor; each start path calls notifyAll on it right
	 * after lvServer__ is assigned.
	 */
	public final static Object lvServerLock[] = new Object[0];

	/**
	 * Deriving a session timeout from the appropriate property
	 */
	private long getExpiration(Properties props) {
		// default expiration
		long expiration = LogControllerFacade.DEFAULT_EXPIRATION;
		// A null props or a missing SessionExpiration key keeps the default. A value of "1800"
		// gives 1800000 milliseconds, and a non-numeric value throws NumberFormatException to the
		// caller.
		if (props != null) {
			String expirationString = (String) props.get("SessionExpiration");
			if (expirationString != null) {
				// from seconds to milliseconds
				expiration = Long.parseLong(expirationString) * 1000;
			}
		}
		return expiration;
	}

	/**
	 * Starts the standalone server with the server properties file that the argument names.
	 */
	public static void main(String[] args) throws IOException {
		Properties properties = new Properties();
		// args[0] must name the server properties file; with no argument this throws
		// ArrayIndexOutOfBoundsException.
		InputStream in = new FileInputStream(args[0]);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		// Built only for its effect, and it must run first, because start reads the logging and
		// logviewer properties back through BAMConfigurationHandler's static getters.
		new BAMConfigurationHandler(properties);
		// start returns null whenever startup failed, so the process then exits with status 1.
		if (new LogViewer().start() == null) {
			System.exit(1);
		}
	}

	/**
	 * Starts the standalone log viewer server.
	 */
	public RMIConnectorServer start() {
		TRACE.traceInfo(Version.getVersionString());
		TRACE.traceInfo("Standalone Server Initialization begins with properties.");

		PropertiesConfigurator propConfig = new PropertiesConfigurator(BAMConfigurationHandler.getLoggingProperties());

		// PropertiesConfigurator has been initialized now we call initConfigure()
		// to let the logging services read the configuration and set the
		// Location configuration and the log configuration accordingly.
		if (propConfig == null) {
			LOG.logError("Internal error: cannot initialize PropertiesConfigurator");
			return null;
		}
		try {
			propConfig.initConfigure();

			// Init the Server
			Properties props = BAMConfigurationHandler.getLogviewerProperties();

			// Use NI?
			Boolean useNI = Boolean.valueOf(props.getProperty("use_NI"));
			StandaloneLVServer serv = null;
			if (useNI.booleanValue()) {

				serv = LVServerFactory.getNIStandaloneLVServer(props);

			} else {

				serv = LVServerFactory.getStandaloneLVServer(props);

			}

			// In this path lvServer__ is set and waiters are notified before serv.init runs,
			// whereas the service start paths call init first.
			lvServer__ = serv;

			synchronized (lvServerLock) {
				lvServerLock.notifyAll();
			}

			serv.init(props);

			System.out.println("Server Started.");
			TRACE.traceInfo("Log Viewer Server started!");
			
			return serv;
		} catch (Throwable t) {
			LOG.logFatal("Log Viewer Server could not start!");
			LOG.logOriginalException(t);
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs the registration socket server on its own thread, so this returns at once.
	 * SocketMultiServer throws BAMAppException when its dispatcher is null, and its run opens no
	 * socket for a port of zero or less.
	 */
	private void startSocket(Properties properties) {
		int port = -1;
		String socketPortString = properties
				.getProperty("socketPort");
		if (socketPortString != null) {
			try {
				port = Integer.valueOf(socketPortString);
				new SocketMultiServer(port).start();
			} catch (NumberFormatException e) {
				LOG.logWarning("Specified socket port [" + socketPortString
						+ "] is invalid. Using standard 5465");
            } catch (BAMAppException e) {
                LOG.logException(e);
            }
		} else {
			TRACE
					.traceInfo("No socket port for registering logs was specified in the properties [Logviewer_socketPort]. Therefore no socket connection will be opened.");
		}

	}

	
	/**
	 * Starts the server inside an application service context. Naming and BAM runtime failures are
	 * logged, not rethrown, so the method returns normally and lvServer__ may be null or not
	 * initialized.
	 */
	public void start(ApplicationServiceContext serviceContext) throws ServiceException {
		TRACE.traceInfo(Version.getVersionString());
		TRACE.traceInfo("Server Initialization Begins");

		// add the sap default properties of the logviewer service
		Properties properties = serviceContext.getServiceState().getProperties();
		logProperties(properties);
		new BAMConfigurationHandler(properties);

		// Init the Server
		Properties props = BAMConfigurationHandler.getLogviewerProperties();
		 logProperties(BAMConfigurationHandler.getLogviewerProperties());

		try {
			lvServer__ = LVServerFactory.getServerJ2EELVServer(serviceContext, props);

			lvServer__.init(props);

			synchronized (lvServerLock) {
				lvServerLock.notifyAll();
			}
			
			logProperties(BAMConfigurationHandler.getLogviewerProperties());
		} catch (NamingException e) {
			LOG.logException(e);
		} catch (BAMRuntimeException e) {
			LOG.logException(e);
		}

	}

	/**
	 * Follows the same start sequence for a communication service context, but a
	 * BAMRuntimeException from the server setup does not stop startSocket from running afterwards.
	 */
	public void start(CommunicationServiceContext serviceContext) throws ServiceException {
		Properties properties = serviceContext.getServiceState().getProperties();
		logProperties(properties);
		new BAMConfigurationHandler(properties);

		// Init the Server
		Properties props = BAMConfigurationHandler.getLogviewerProperties();
		logProperties(BAMConfigurationHandler.getLogviewerProperties());
		
		try {
			lvServer__ = LVServerFactory.getDispatcherJ2EELVServer(serviceContext, props);

			lvServer__.init(props);
			synchronized (lvServer__) {
				synchronized (lvServerLock) {
					lvServerLock.notifyAll();
				}
			}

		} catch (BAMRuntimeException e) {
			LOG.logException(e);
		}
		TRACE.traceInfo("Log Viewer Server started!");
		logProperties(BAMConfigurationHandler.getLogviewerProperties());
		startSocket(BAMConfigurationHandler.getLogviewerProperties());

	}

	/**
	 * Writes all entries as one trace line of [key/value] pairs in hash-table order.
	 */
	public static void logProperties(Properties props) {
		if (props != null) {
			String key = null;
			Enumeration enumeration = props.keys();

			String propsString = "logviewer properties (Logviewer start):";

			while (enumeration.hasMoreElements()) {
				key = (String) enumeration.nextElement();
				propsString += "[" + key + "/" + props.getProperty(key) + "]"; 
			}
			TRACE.traceInfo(propsString);
		} else {
			TRACE.traceInfo("cannot print properties, because properties is null");
		}
	}

	/**
	 * Name and registration errors are logged, and stop carries on to its final trace.
	 */
	public void stop() {

		TRACE.traceInfo("Before stopping we have to unregister the LogDirectoryMBean");

		try {
			ObjectName objectName = ObjectNameFactory.getNameForServerChildPerNode("LogDirectoryMBean", "LogDirectory",
					null, null);
			MBeanServer mBeanServer = lvServer__ == null ? null : lvServer__.getMBeanServer();
            
            if (mBeanServer != null) {
                if (mBeanServer.isRegistered(objectName)) {
                    TRACE.traceInfo("Unregistering LogDirectoryMBean!");
                    mBeanServer.unregisterMBean(objectName);
                } else {
                    TRACE.traceInfo("Unregistering of LogDirectoryMBean not possible, because it is not registered!");
                }
            } else {
                LOG.logWarning("MBean Server could not be retrieved. Therefore LogDirectoryMBean could not be unregistered!");
            }
			
		} catch (MalformedObjectNameException e) {
			LOG.logException(e);
		} catch (InstanceNotFoundException e) {
			LOG.logException(e);
		} catch (MBeanRegistrationException e) {
			LOG.logException(e);
		}

		TRACE.traceInfo("Log Viewer Server stopped!");
	}

	/**
	 * Both accessors lock on LogViewer.class, while the start methods assign lvServer__ directly.
	 */
	public synchronized static LVServer getLVServer() {
		return lvServer__;
	}

	public synchronized static void setLVServer(LVServer lvServer) {
		lvServer__ = lvServer;
	}

}
