/*
 * Runs the log viewer server inside the test JVM against an RMI registry created on a free port,
 * then reads it through a JRMP client. The client lists the one registered ASCII log and pages
 * through its three lines with getOldest and getNext. The test then runs LogMBeanPing's main with
 * standard output captured and checks what it prints. Configuration is installed by constructing
 * BAMConfigurationHandler before LogViewer.start, so that order matters. Finally it counts live
 * connector pool threads to check that both clients share one pool.
 */
package com.ixnolor.bam.jmx.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewer;
import com.ixnolor.bam.logcontroller.DownloadSpecs;
import com.ixnolor.bam.logcontroller.LogInfo;
import com.ixnolor.bam.logcontroller.LogMBeanPing;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogQuerySession;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.util.BAMConfigurationHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The standalone server started as its main starts it, reached from a client over JRMP.
 */
class RemoteServerTest {

	@TempDir
	Path folder;

	@Test
	void clientsListLogsAndReadSessionsOverJRMP() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The registry lives in this JVM on the freed port. Both the server's naming URL and the
		// client descriptor point at it, so it must exist before the server starts.
		LocateRegistry.createRegistry(port);
		Path trace = folder.resolve("app.trc");
		Files.writeString(trace, "2026-12-17 10:00:00.000 INFO [main] app {1}: first\n"
				+ "2026-12-17 10:00:01.000 ERROR [main] app {2}: second\n"
				+ "2026-12-17 10:00:02.000 INFO [main] app {3}: third\n");
		Properties server = new Properties();
		server.setProperty("Logviewer_java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
		server.setProperty("Logviewer_java.naming.provider.url", "rmi://localhost:" + port);
		server.setProperty("Logviewer_sapjlog.handler.1", "com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler");
		server.setProperty("Logviewer_ASCIILogs", trace.toString());
		// The new handler object is discarded; it is built only for the configuration it installs,
		// which the server started next relies on. The keys keep their Logviewer_ prefix.
		new BAMConfigurationHandler(server);
		assertNotNull(new LogViewer().start());

		LVMBeanServer client = LVMBeanServerFactory.getLVMBeanServer(new HostDescriptor("localhost",
				String.valueOf(port), ConnectionProtocol.JRMP, true, null, null, null, "Test server"));
		ObjectName facade = (ObjectName) client.queryNames(new ObjectName("*:j2eeType=LogControllerFacadeMBean,*"), null)
				.iterator().next();
		Set infos = (Set) client.invoke(facade, "getLogInfos", new Object[0], new String[0]);
		assertEquals(1, infos.size());
		LogInfo info = (LogInfo) infos.iterator().next();
		// LogName equals the path string exactly as configured, not a canonical form.
		assertEquals(trace.toString(), info.getAttribute("LogName"));

		List descriptors = new ArrayList();
		descriptors.add(new LogDescriptor(info, null));
		LogQuerySession session = (LogQuerySession) client.invoke(facade, "createLogQuerySession",
				new Object[] { descriptors, null, new DownloadSpecs(0, false) },
				new String[] { List.class.getName(), LogQueryExpression.class.getName(), DownloadSpecs.class.getName() });
		// Shared by every paging call: the session, then the page size as a primitive int.
		String[] signature = { LogQuerySession.class.getName(), "int" };
		// With three lines, getOldest with 2 returns the first two oldest first, so index 1 is
		// 'second'. getNext with 2 then finds only 'third' left, giving size 1 and the latest
		// flag.
		LogQueryResultset page = (LogQueryResultset) client.invoke(facade, "getOldest",
				new Object[] { session, Integer.valueOf(2) }, signature);
		assertEquals("second", ((LogRecord) page.getResult().get(1)).getMonitoredDataByKey("text").getValue());
		page = (LogQueryResultset) client.invoke(facade, "getNext", new Object[] { session, Integer.valueOf(2) }, signature);
		assertEquals(1, page.size());
		assertTrue(page.isLatest());

		// The ping takes a plain properties file, without the Logviewer_ prefix, naming the same
		// registry.
		Path startup = folder.resolve("startup.properties");
		Files.writeString(startup, "java.naming.factory.initial=com.sun.jndi.rmi.registry.RegistryContextFactory\n"
				+ "java.naming.provider.url=rmi://localhost:" + port + "\n");
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is swapped for an auto-flushing buffer so the ping's printout can be checked.
		// The finally block restores it even if main throws.
		System.setOut(new PrintStream(output, true));
		try {
			LogMBeanPing.main(new String[] { startup.toString() });
		} finally {
			System.setOut(out);
		}
		// The ping prints LogName as configured and LogPath as the canonical path on the next
		// line, indented by four spaces. It also prints an LVLog count of 1.
		assertTrue(output.toString().contains("LogName: " + trace + "\n    LogPath: " + trace.toFile().getCanonicalPath()),
				output.toString());
		assertTrue(output.toString().contains("LVLog: 1"), output.toString());

		// both clients run their calls on one pool of connector threads
		int workers = 0;
		// Scans every live thread in the JVM by name prefix; the test expects exactly 5 pool
		// threads after both clients have run.
		for (Iterator itr = Thread.getAllStackTraces().keySet().iterator(); itr.hasNext();) {
			if (((Thread) itr.next()).getName().startsWith("SAPEngine_ConnectorPooledThread_")) {
				workers++;
			}
		}
		assertEquals(5, workers);
	}
}
