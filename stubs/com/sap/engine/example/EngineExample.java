/*
 * The engine's part, played for the log viewer service (the application engine is a host program
 * and is not rebuilt): builds a server node and a dispatcher node from a properties file, with the
 * engine's services ("jmx": one MBean server for the cluster, "log_configurator" and "log": the
 * log configuration with its archive directory, applied from the same file, and naming: an RMI
 * registry in which bound remote objects are exported), and starts and stops the LogViewer service on them. It also plays the
 * administration side, which lists the logs of the nodes through the management interface the
 * service registered, and an application whose log the engine releases (archives).
 *
 *   EngineExample <engine properties>   (Enter stops the engine)
 */
package com.sap.engine.example;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.application.logdepot.LogDepotFactory;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewer;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewerManagement;

import com.sap.engine.frame.ApplicationServiceContext;
import com.sap.engine.frame.CommunicationServiceContext;
import com.sap.engine.frame.RuntimeProperties;
import com.sap.engine.frame.cluster.ClusterContext;
import com.sap.engine.frame.container.ServiceContainerContext;
import com.sap.engine.frame.core.CoreContext;
import com.sap.engine.frame.core.configuration.Configuration;
import com.sap.engine.frame.core.configuration.ConfigurationException;
import com.sap.engine.frame.core.configuration.ConfigurationHandler;
import com.sap.engine.frame.core.configuration.NameNotFoundException;
import com.sap.engine.frame.core.configuration.addons.PropertySheet;
import com.sap.engine.frame.state.ServiceState;
import com.sap.engine.services.log_configurator.admin.LogConfigurator;
import com.sap.engine.services.log_configurator.admin.LogConfiguratorManagementInterface;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.ListFormatter;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.PropertiesConfigurator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class EngineExample {

	private final Properties properties;
	private final Node serverNode;
	private final Node dispatcherNode;
	private final LogViewer serverService = new LogViewer();
	private final LogViewer dispatcherService = new LogViewer();
	private FileLog applicationLog;

	public EngineExample(Properties properties) throws IOException {
		this.properties = properties;
		LocateRegistry.createRegistry(Integer.parseInt(properties.getProperty("engine.namingPort")));
		RuntimeProperties.set(RuntimeProperties.VERSION, properties.getProperty("engine.version"));
		// the engine's log configuration
		new PropertiesConfigurator(properties).configure();
		serverNode = new Node(properties, "engine.serverNode");
		// a dispatcher node keeps no log directory of its own
		Properties dispatcherProperties = (Properties) properties.clone();
		dispatcherProperties.remove("Logviewer_LogDirectoryWriteToFile");
		dispatcherProperties.remove("Logviewer_LogDirectoryReadFromFile");
		dispatcherNode = new Node(dispatcherProperties, "engine.dispatcherNode");
	}

	/** Starts the service on the dispatcher node, then on the server node. */
	public void start() throws Exception {
		dispatcherNode.makeCurrent();
		dispatcherService.start((CommunicationServiceContext) dispatcherNode);
		serverNode.makeCurrent();
		serverService.start((ApplicationServiceContext) serverNode);
	}

	/** The management interface the service registered on the server node. */
	public LogViewerManagement getManagementInterface() {
		return (LogViewerManagement) serverNode.managementInterface;
	}

	/** An application of the server node starts to write a log. */
	public FileLog startApplicationLog() {
		applicationLog = new FileLog(properties.getProperty("engine.applicationLog"), new ListFormatter());
		Location application = Location.getLocation("engine.application");
		application.addLog(applicationLog);
		application.errorT("application started");
		return applicationLog;
	}

	/** Releases the application's log, as the log configurator does when it archives it. */
	public void stop() {
		if (applicationLog != null) {
			applicationLog.close();
		}
		serverNode.makeCurrent();
		serverService.stop();
		dispatcherNode.makeCurrent();
		dispatcherService.stop();
	}

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		InputStream in = new FileInputStream(args[0]);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		EngineExample engine = new EngineExample(properties);
		engine.start();
		engine.startApplicationLog();
		Map depots = LogDepotFactory.getVALogDepots(engine.getManagementInterface());
		for (Iterator itr = depots.values().iterator(); itr.hasNext();) {
			LogDepot depot = (LogDepot) itr.next();
			System.out.println(depot.getNodeDescription() + ", " + depot.getServerVersion() + ":");
			for (Iterator logs = depot.getLogDescriptors().iterator(); logs.hasNext();) {
				System.out.println("    " + ((LogDescriptor) logs.next()).getObjectName());
			}
		}
		System.out.println("Engine started; press Enter to stop it.");
		System.in.read();
		engine.stop();
		System.out.println("Engine stopped.");
		System.exit(0);
	}

	/**
	 * A cluster node with the context the engine gives the service on it.
	 */
	static class Node implements ApplicationServiceContext, CommunicationServiceContext, ServiceState, ClusterContext,
			ClusterContext.ClusterMonitor, ClusterContext.ClusterElement, ServiceContainerContext,
			ServiceContainerContext.ObjectRegistry, LogConfigurator, LogConfiguratorManagementInterface, CoreContext,
			CoreContext.ConfigurationHandlerFactory, ConfigurationHandler, Configuration, PropertySheet {

		private final Properties properties;
		private final String id;
		private final String name;
		private final String archiveDirectory;
		Object managementInterface;

		Node(Properties properties, String prefix) {
			this.properties = properties;
			this.id = properties.getProperty(prefix + ".id");
			this.name = properties.getProperty(prefix + ".name");
			this.archiveDirectory = properties.getProperty("engine.archiveDirectory");
		}

		void makeCurrent() {
			RuntimeProperties.set(RuntimeProperties.CLUSTER_NODE_ID, id);
		}

		public ServiceState getServiceState() { return this; }
		public ServiceContainerContext getContainerContext() { return this; }
		public ClusterContext getClusterContext() { return this; }
		public void registerManagementInterface(Object managementInterface) { this.managementInterface = managementInterface; }
		public ClusterMonitor getClusterMonitor() { return this; }
		public ClusterElement getCurrentParticipant() { return this; }
		public int getClusterId() { return Integer.parseInt(id); }
		public String getName() { return name; }
		public ObjectRegistry getObjectRegistry() { return this; }
		public String getArchiveLogDirectory() { return archiveDirectory; }
		public CoreContext getCoreContext() { return this; }
		public ConfigurationHandlerFactory getConfigurationHandlerFactory() { return this; }
		public ConfigurationHandler getConfigurationHandler() { return this; }
		public PropertySheet getPropertySheetInterface() { return this; }

		/**
		 * The node's properties: those of the service, and, as the instance configuration holds
		 * it, the node's name by "ID<node>.Name".
		 */
		public Configuration openConfiguration(String path, int access) throws ConfigurationException {
			if (!path.startsWith("cluster_data/instance.properties.ID")) {
				throw new NameNotFoundException(path);
			}
			return this;
		}

		public Properties getProperties() {
			Properties instance = new Properties();
			instance.putAll(properties);
			instance.setProperty("ID" + id + ".Name", name);
			return instance;
		}

		public Object getServiceInterface(String serviceName) {
			if (serviceName.equals("jmx")) {
				return SHARED_MBEAN_SERVER;
			}
			return serviceName.equals("log_configurator") || serviceName.equals("log") ? this : null;
		}
	}

	/** The MBean server of the engine's cluster, shared by its nodes. */
	static final MBeanServer SHARED_MBEAN_SERVER = MBeanServerFactory.createMBeanServer();

	/**
	 * The engine's naming (java.naming.factory.initial): the RMI registry that
	 * java.naming.provider.url names; a remote object bound in it is exported first.
	 */
	public static class Naming implements InitialContextFactory {

		public Context getInitialContext(Hashtable environment) throws NamingException {
			Hashtable registry = (Hashtable) environment.clone();
			registry.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
			final Context context = new InitialContext(registry);
			return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							if ((method.getName().equals("bind") || method.getName().equals("rebind"))
									&& args[1] instanceof Remote && !(args[1] instanceof RemoteObject)) {
								args[1] = UnicastRemoteObject.exportObject((Remote) args[1], 0);
							}
							try {
								return method.invoke(context, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						}
					});
		}
	}
}
