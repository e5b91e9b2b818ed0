package com.ixnolor.bam.j2ee.services.logviewer;

import com.ixnolor.bam.application.User;
import com.ixnolor.bam.jmx.connector.LVServer;
import com.ixnolor.bam.jmxadapter.LogTypeConfigurator;
import com.ixnolor.bam.jmxadapter.sapjlog.LogTypeConfiguratorImpl;
import com.ixnolor.bam.jmxadapter.util.LogDirectory;
import com.ixnolor.bam.logcontroller.jmx.LogControllerFacade;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import com.sap.jmx.ObjectNameFactory;

import java.util.Properties;
import java.util.Set;

import javax.management.JMException;
import javax.management.ObjectName;

/**
 * Sets a server up: registers its LogControllerFacade and LogDirectory MBeans, configures the log
 * types with their handlers, and registers again the logs of the log directory file.
 */
public class MBeanRegistrar {

	private static final Logger LOG = new Logger(MBeanRegistrar.class);
	private static final Tracer TRACE = new Tracer(MBeanRegistrar.class);

	private final LVServer mServer;
	private LogControllerFacade mFacade;
	private LogTypeConfigurator mLogTypeConfigurator;
	private Set mReaders;

	public MBeanRegistrar(LVServer aServer) {
		mServer = aServer;
		// the handlers and the log directory reach the server through LogViewer
		LogViewer.setLVServer(aServer);
		// The log directory calls the facade's getters as operations, which the JDK's MBean server
		// allows only with this property.
		System.setProperty("jmx.invoke.getters", "true");
	}

	private void register(Object anMBean, String aType, String aName) {
		try {
			ObjectName name = ObjectNameFactory.getNameForServerChildPerNode(aType, aName, null, null);
			mServer.getMBeanServer().registerMBean(anMBean, name);
			TRACE.traceInfo("Registered " + name);
		} catch (JMException e) {
			LOG.logException(e);
			throw new BAMRuntimeException(LOG.getLocation(), e);
		}
	}

	public void registerLogControllerFacadeMBean(long anExpiration) {
		mFacade = new LogControllerFacade(mServer, anExpiration);
		register(mFacade, "LogControllerFacadeMBean", "LogControllerFacade");
	}

	/**
	 * Creates the log directory, which the handlers write registered logs to, then the handlers
	 * the properties name.
	 */
	public void registerLogTypes(Properties someProperties) {
		LogDirectory logDirectory = new LogDirectory(mServer.getMBeanServer(), someProperties);
		register(logDirectory, "LogDirectoryMBean", "LogDirectory");
		mServer.setLogDirectory(logDirectory);
		mLogTypeConfigurator = new LogTypeConfiguratorImpl();
		mReaders = mLogTypeConfigurator.configure(someProperties, mServer.getMBeanServer(), someProperties);
	}

	/**
	 * Hands the handlers and readers to the facade; the logs of the log directory file, which
	 * need them, are registered after that.
	 */
	public void setHandlersAndReaders() {
		mFacade.setHandlersAndReaders(mLogTypeConfigurator.getHandlers(), mReaders);
		mServer.getLogDirectory().registerLogsFromLogDirectory(new User("Removable"), Boolean.TRUE);
	}
}
