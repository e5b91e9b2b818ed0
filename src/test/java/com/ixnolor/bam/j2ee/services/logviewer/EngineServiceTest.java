/*
 * Tests the log viewer service as EngineExample runs it on a server node with id 1 and a
 * dispatcher node with id 2. Properties set the naming port, the log handlers, one ASCII trace
 * file, a log directory file and the generation of monitoring templates. A client using P4 reaches
 * node 1's LogControllerFacade MBean, lists its two logs, opens a query session and reads the
 * oldest page. The administration side then gives a log depot per node and the server version. A
 * generated monitoring template must carry a context cut to 40 characters. Stopping the engine
 * must unregister the log directory MBean and write its file.
 */
package com.ixnolor.bam.j2ee.services.logviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.application.logdepot.LogDepotFactory;
import com.ixnolor.bam.jmx.connector.ConnectionProtocol;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.jmx.connector.LVMBeanServer;
import com.ixnolor.bam.jmx.connector.LVMBeanServerFactory;
import com.ixnolor.bam.logcontroller.DownloadSpecs;
import com.ixnolor.bam.logcontroller.LogInfo;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogQuerySession;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.queryexpr.LogQueryExpression;

import com.sap.engine.example.EngineExample;
import com.sap.tc.logging.FileLog;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log viewer service as the engine example hosts it on a server node and a dispatcher node.
 */
class EngineServiceTest {

	@TempDir
	Path folder;

	@Test
	void servesTheEngineNodesToJ2EEClientsAndTheAdministration() throws Exception {
		int port;
		// Binding to port 0 yields a free port for naming; it is closed so the engine can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// One line whose text is up, so the oldest page starts with it.
		Path trace = Files.writeString(folder.resolve("engine.trc"), "2026-12-17 10:00:00.000 INFO [main] engine {1}: up\n");
		Properties props = new Properties();
		props.setProperty("engine.serverNode.id", "1");
		props.setProperty("engine.serverNode.name", "server0");
		props.setProperty("engine.dispatcherNode.id", "2");
		props.setProperty("engine.dispatcherNode.name", "dispatcher0");
		props.setProperty("engine.namingPort", String.valueOf(port));
		props.setProperty("engine.version", "7.00");
		props.setProperty("engine.archiveDirectory", "archive");
		props.setProperty("engine.applicationLog", folder.resolve("application.log").toString());
		props.setProperty("Logviewer_java.naming.factory.initial", "com.sap.engine.example.EngineExample$Naming");
		// The provider URL uses the same port as engine.namingPort, so client lookups reach the
		// engine's naming.
		props.setProperty("Logviewer_java.naming.provider.url", "rmi://localhost:" + port);
		props.setProperty("Logviewer_sapjlog.handler.1", "com.ixnolor.bam.jmxadapter.sapjlog.SAPJLogHandler");
		props.setProperty("Logviewer_sapjlog.handler.2", "com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler");
		props.setProperty("Logviewer_ASCIILogs", trace.toString());
		// This file is read at the end to check what the log directory wrote when the engine
		// stopped.
		props.setProperty("Logviewer_LogDirectoryWriteToFile", folder.resolve("LogDirectory.xml").toString());
		// monitoring templates, with a monitor context (system, host, instance, node type) over 40 characters
		props.setProperty("Logviewer_CCMSTemplateGenerationDirectory", folder.toString());
		props.setProperty("Logviewer_CCMSTemplateGenerationFlag", "1");
		// A system name this long makes the monitor context exceed 40 characters, so it must be
		// cut; the property is set for the whole JVM.
		System.setProperty("SAPSYSTEMNAME", "PRODUCTIONSYSTEMWITHALONGNAME");
		EngineExample engine = new EngineExample(props);
		engine.start();
		// The returned FileLog's pattern is looked for in the log directory file after stop, and
		// its record comes second in the page read below.
		FileLog application = engine.startApplicationLog();

		// a client of protocol J2EE
		LVMBeanServer client = LVMBeanServerFactory.getLVMBeanServer(new HostDescriptor("localhost",
				String.valueOf(port), ConnectionProtocol.P4, true, null, null, null, "Engine"));
		ObjectName facade = new ObjectName("com.sap.default:j2eeType=LogControllerFacadeMBean,name=LogControllerFacade,"
				+ "SAP_J2EEClusterNode=1");
		List logs = new ArrayList();
		for (Iterator itr = ((Set) client.invoke(facade, "getLogInfos", new Object[0], new String[0])).iterator(); itr.hasNext();) {
			// Each LogInfo from the facade becomes a LogDescriptor with a null second argument,
			// the form createLogQuerySession is handed.
			logs.add(new LogDescriptor((LogInfo) itr.next(), null));
		}
		assertEquals(2, logs.size());
		LogQuerySession session = (LogQuerySession) client.invoke(facade, "createLogQuerySession",
				new Object[] { logs, null, new DownloadSpecs(0, false) },
				new String[] { List.class.getName(), LogQueryExpression.class.getName(), DownloadSpecs.class.getName() });
		LogQueryResultset page = (LogQueryResultset) client.invoke(facade, "getOldest",
				new Object[] { session, Integer.valueOf(5) }, new String[] { LogQuerySession.class.getName(), "int" });
		assertEquals("up", ((LogRecord) page.getResult().get(0)).getMonitoredDataByKey("text").getValue());
		// The trace's line comes first and the application's record second.
		assertEquals("application started", ((LogRecord) page.getResult().get(1)).getMonitoredDataByKey("text").getValue());

		// the administration side: a depot per node
		LogViewerManagement runtime = engine.getManagementInterface();
		// The depots are keyed by node id as text.
		Map depots = LogDepotFactory.getVALogDepots(runtime);
		assertEquals(2, depots.size());
		// Node 1 lists two logs while the dispatcher lists one, the trace, whose object name holds
		// its path.
		assertEquals(2, ((LogDepot) depots.get("1")).getLogDescriptors().size());
		List dispatcherLogs = ((LogDepot) depots.get("2")).getLogDescriptors();
		assertEquals(1, dispatcherLogs.size());
		assertTrue(((LogDepot) depots.get("1")).getServerVersion().toString().contains("SERVER_VERSION=7.00"));
		assertTrue(((LogDescriptor) dispatcherLogs.get(0)).getObjectName().toString().contains(trace.toString()));

		Path index = folder.resolve("logmon").resolve("CCMSTemplate.index");
		// Polls, up to 100 times 50 ms apart, until the index file exists and names the trace
		// file.
		for (int tries = 0; tries < 100 && !(Files.isRegularFile(index) && Files.readString(index).contains(trace.toString())); tries++) {
			Thread.sleep(50);
		}
		Properties templates = new Properties();
		templates.load(Files.newBufferedReader(index));
		// The index is a properties file that maps a log's path to its template's path.
		Path template = Path.of(templates.getProperty(trace.toString()));
		// Polls until the template ends with a period and a line separator, taken as the file
		// being complete.
		for (int tries = 0; tries < 100 && !Files.readString(template).endsWith("." + System.lineSeparator()); tries++) {
			Thread.sleep(50);
		}
		// Takes the text after MONITOR_CONTEXT= up to the end of its line.
		String context = Files.readString(template).split("MONITOR_CONTEXT=")[1].split(System.lineSeparator())[0];
		assertEquals(40, context.length(), context);
		// Either of two endings is accepted.
		assertTrue(context.endsWith("_null_S00") || context.endsWith("_null_dsp0"), context);

		ObjectName directory = new ObjectName("com.sap.default:j2eeType=LogDirectoryMBean,name=LogDirectory,SAP_J2EEClusterNode=1");
		// This MBean server comes from the management interface, not from the P4 client above.
		LVMBeanServer administration = LVMBeanServerFactory.getLVMBeanServer(runtime);
		assertTrue(administration.isRegistered(directory));
		engine.stop();
		// Stopping the engine unregisters the log directory MBean.
		assertFalse(administration.isRegistered(directory));
		// The written directory holds the application log's pattern with ListFormatter, a file
		// limit of Integer.MAX_VALUE, a file count of 0 and the archive directory given by
		// engine.archiveDirectory.
		assertTrue(Files.readString(folder.resolve("LogDirectory.xml")).contains("pattern= \"" + application.getPattern()
				+ "\" formattype= \"ListFormatter\" filelimit= \"2147483647\" filecount= \"0\" archivedirectory= \"archive\""));
	}
}
