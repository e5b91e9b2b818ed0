/*
 * Tests the registration of log files with a StandaloneLVServer through its registration socket,
 * using LogviewerSocketClient. A first registration returns an object name the server's MBean
 * server has registered. Registering the same file again is refused as already registered. A
 * reader name that is no class fails with its ClassNotFoundException. In the end exactly two LVLog
 * MBeans exist.
 */
package com.ixnolor.bam.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.jmx.connector.StandaloneLVServer;
import com.ixnolor.bam.util.LogTypeEnumeration;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Registers logs with a server over its registration socket, as LogviewerSocketClient does.
 */
class SocketRegistrationTest {

	@TempDir
	Path folder;

	@Test
	void registersFilesByReaderOverTheSocket() throws Exception {
		int port;
		// Binding to port 0 yields a free port; the socket is closed at once so the server can
		// bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Properties props = new Properties();
		props.setProperty("sapjlog.handler.1", "com.ixnolor.bam.jmxadapter.sapjlog.SAPJLogHandler");
		props.setProperty("sapjlog.handler.2", "com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler");
		props.setProperty("socketPort", String.valueOf(port));
		StandaloneLVServer server = new StandaloneLVServer();
		server.init(props);
		// the server socket opens in a thread of its own
		for (int tries = 0; tries < 100; tries++) {
			try (Socket probe = new Socket("localhost", port)) {
				break;
			} catch (ConnectException notYet) {
				Thread.sleep(50);
			}
		}
		// Empty files are enough, since only registration is tested.
		Path list = Files.writeString(folder.resolve("app.log"), "");
		Path trace = Files.writeString(folder.resolve("app.trc"), "");

		// On success registerLog returns the new MBean's object name; on failure a text that
		// begins with ERROR and carries the status.
		String objectName = registered(port, LogTypeEnumeration.SAPJLOG.toString(), list.toFile());
		assertTrue(server.getMBeanServer().isRegistered(new ObjectName(objectName)), objectName);
		String again = registered(port, LogTypeEnumeration.SAPJLOG.toString(), list.toFile());
		assertTrue(again.startsWith("ERROR\r\n") && again.contains("status=ALREADY REGISTERED"), again);
		String unknown = registered(port, "NoReader", trace.toFile());
		assertTrue(unknown.contains("status=FAILED DUE TO EXCEPTION"), unknown);
		assertTrue(unknown.contains("ClassNotFoundException: NoReader"), unknown);
		// The result is not checked here; the count below of two LVLog MBeans, app.log and
		// app.trc, shows it was registered.
		registered(port, "TraceLog", trace.toFile());

		Set logs = server.getMBeanServer().queryNames(new ObjectName("*:j2eeType=LVLog,*"), null);
		assertEquals(2, logs.size());
	}

	private static String registered(int port, String reader, File file) {
		return new LogviewerSocketClient("localhost", port, reader).registerLog(file);
	}
}
