/*
 * Starts the log viewer server in its own java process configured for NI, waits for its startup
 * line, then reads its single log through an NI_JRMP client. It then checks that connecting to a
 * port where nothing listens fails with a message naming that port. The child process uses this
 * JVM's java binary and class path, and writes its combined output to server.out in the temp
 * folder. The finally block destroys it whatever the assertions do.
 */
package com.ixnolor.bam.jmx.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.application.logdepot.LogDepotFactory;
import com.ixnolor.bam.logcontroller.DownloadSpecs;
import com.ixnolor.bam.logcontroller.LogInfo;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogQuerySession;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.util.BAMConfigRuntimeException;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A standalone server started with use_NI in a JVM of its own, as its main starts it, reached by
 * a client with protocol NI/Standalone.
 */
class NIServerTest {

	@TempDir
	Path folder;

	/**
	 * Binding to port 0 lets the OS choose an unused port. The socket is closed at once, so the
	 * number can be handed to the server or kept empty.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Test
	void clientsReachTheServerOverNI() throws Exception {
		int port = freePort();
		Path trace = folder.resolve("app.trc");
		Files.writeString(trace, "2026-12-17 10:00:00.000 INFO [main] app {1}: first\n"
				+ "2026-12-17 10:00:01.000 ERROR [main] app {2}: second\n");
		Path properties = folder.resolve("server.properties");
		// Backslashes in the trace path are doubled because properties-file syntax treats a single
		// backslash as an escape; without this, a Windows path would lose its separators.
		Files.writeString(properties, "Logviewer_use_NI=true\nLogviewer_NI_port=" + port + "\n"
				+ "Logviewer_sapjlog.handler.1=com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler\n"
				+ "Logviewer_ASCIILogs=" + trace.toString().replace("\\", "\\\\") + "\n");
		// The two --add-exports flags open internal RMI packages to the unnamed module. cfg.path
		// is passed as a system property, and the properties file is the only program argument.
		Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"--add-exports", "java.rmi/sun.rmi.server=ALL-UNNAMED", "--add-exports", "java.rmi/sun.rmi.transport=ALL-UNNAMED",
				"-Dcfg.path=" + folder, "-cp", System.getProperty("java.class.path"),
				"com.ixnolor.bam.j2ee.services.logviewer.LogViewer", properties.toString())
				.redirectErrorStream(true).redirectOutput(folder.resolve("server.out").toFile()).start();
		try {
			Path output = folder.resolve("server.out");
			// Polls server.out up to 200 times at 50 ms, about 10 seconds, for the startup line.
			// If the line never appears, the loop just ends and the client call below fails
			// instead.
			for (int tries = 0; tries < 200 && !Files.readString(output).contains("Server Started."); tries++) {
				Thread.sleep(50);
			}
			LVMBeanServer client = LVMBeanServerFactory.getLVMBeanServer(new HostDescriptor("localhost",
					String.valueOf(port), ConnectionProtocol.NI_JRMP, true, "/H/localhost/S/3299", null, null, "NI server"));
			// The wildcard domain and trailing * match the facade whatever other key properties
			// the server adds; the first match is used.
			ObjectName facade = (ObjectName) client.queryNames(new ObjectName("*:j2eeType=LogControllerFacadeMBean,*"), null)
					.iterator().next();
			Set infos = (Set) client.invoke(facade, "getLogInfos", new Object[0], new String[0]);
			assertEquals(1, infos.size());
			List descriptors = new ArrayList();
			descriptors.add(new LogDescriptor((LogInfo) infos.iterator().next(), null));
			// Operations are invoked by name, so the signature array must list each declared
			// parameter type's class name in order. With a null expression, both trace lines come
			// back, as the size check shows.
			LogQuerySession session = (LogQuerySession) client.invoke(facade, "createLogQuerySession",
					new Object[] { descriptors, null, new DownloadSpecs(0, false) },
					new String[] { List.class.getName(), LogQueryExpression.class.getName(), DownloadSpecs.class.getName() });
			LogQueryResultset page = (LogQueryResultset) client.invoke(facade, "getLatest",
					new Object[] { session, Integer.valueOf(5) }, new String[] { LogQuerySession.class.getName(), "int" });
			// getLatest with 5 returns both lines newest first, so index 0 holds 'second'.
			assertEquals("second", ((LogRecord) page.getResult().get(0)).getMonitoredDataByKey("text").getValue());
			assertEquals(2, page.size());

			int wrongPort = freePort();
			HostDescriptor nobody = new HostDescriptor("localhost", String.valueOf(wrongPort), ConnectionProtocol.NI_JRMP,
					true, null, null, null, "Nobody");
			// The failure surfaces as BAMConfigRuntimeException from the depot factory. The
			// descriptor is left unconnected, with a message whose route is built from localhost
			// and the wrong port.
			assertThrows(BAMConfigRuntimeException.class, () -> LogDepotFactory.getHostLogDepots(nobody));
			assertFalse(nobody.isConnected());
			assertTrue(nobody.getConnectionErrorMessage().contains("/H/localhost/S/" + wrongPort),
					nobody.getConnectionErrorMessage());
		} finally {
			// Stops the child server so it does not outlive the test and keep its port bound.
			server.destroy();
		}
	}
}
