/*
 * Drives StandaloneLVServer in process through its own MBeanServer, with no network connector. The
 * first test registers ASCII logs and logs written at runtime through the logging library, and
 * changes a log's severity through the MBean server. It then pages a merged, NOT-filtered session
 * over two logs in all four directions and closes it. The second test works the LogDirectory
 * MBean: it lists and classifies files, registers one, and checks that the XML file re-registers
 * it at the next init. serverProperties points the write and read file at the same XML, so a later
 * server sees what an earlier one stored.
 */
package com.ixnolor.bam.jmx.connector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.application.LogDescriptor;
import com.ixnolor.bam.application.LogRegistrationResult;
import com.ixnolor.bam.application.User;
import com.ixnolor.bam.logcontroller.DownloadSpecs;
import com.ixnolor.bam.logcontroller.InvalidLogQuerySessionException;
import com.ixnolor.bam.logcontroller.LogInfo;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogQuerySession;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.queryexpr.GrepExpression;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.queryexpr.NotExpression;

import com.sap.sql.trace.SQLTraceXMLFormatter;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.ListFormatter;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.PropertiesConfigurator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandaloneLVServerTest {

	/**
	 * Fixed names in the default domain with an empty cluster node key. The tests invoke these
	 * MBeans directly instead of querying for them.
	 */
	private static final ObjectName FACADE = name("LogControllerFacadeMBean", "LogControllerFacade");
	private static final ObjectName DIRECTORY = name("LogDirectoryMBean", "LogDirectory");

	@TempDir
	Path folder;

	/**
	 * ObjectName's constructor throws a checked exception, which a static field initializer cannot
	 * let escape, so it is rethrown unchecked.
	 */
	private static ObjectName name(String type, String name) {
		try {
			return new ObjectName("com.sap.default:j2eeType=" + type + ",name=" + name + ",SAP_J2EEClusterNode=\"\"");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Handler keys are numbered 1 to 4, and the bare server in the second test removes exactly
	 * those. getMonitorableFiles lists only files under MonitorablePaths, the monitored subfolder.
	 */
	private Properties serverProperties() {
		Properties props = new Properties();
		props.setProperty("sapjlog.handler.1", "com.ixnolor.bam.jmxadapter.sapjlog.SAPJLogHandler");
		props.setProperty("sapjlog.handler.2", "com.ixnolor.bam.jmxadapter.sapjlog.ASCIILogHandler");
		props.setProperty("sapjlog.handler.3", "com.ixnolor.bam.jmxadapter.sapjlog.SATTraceHandler");
		props.setProperty("sapjlog.handler.4", "com.ixnolor.bam.jmxadapter.sapjlog.SQLTraceHandler");
		props.setProperty("MonitorablePaths", folder.resolve("monitored").toString());
		props.setProperty("LogDirectoryWriteToFile", folder.resolve("LogDirectory.xml").toString());
		props.setProperty("LogDirectoryReadFromFile", folder.resolve("LogDirectory.xml").toString());
		return props;
	}

	private static Object invoke(MBeanServer server, ObjectName name, String operation, Object[] args, String[] signature)
			throws Exception {
		return server.invoke(name, operation, args, signature);
	}

	private static List logInfos(MBeanServer server) throws Exception {
		// The returned Set is copied into a list; its order is whatever the set's iterator yields.
		return new ArrayList((Set) invoke(server, FACADE, "getLogInfos", new Object[0], new String[0]));
	}

	/**
	 * Linear search on exact LogName equality. It returns null when nothing matches, which would
	 * make a caller's getObjectName throw.
	 */
	private static LogInfo logInfo(MBeanServer server, String logName) throws Exception {
		for (Iterator itr = logInfos(server).iterator(); itr.hasNext();) {
			LogInfo info = (LogInfo) itr.next();
			if (info.getAttribute("LogName").equals(logName)) {
				return info;
			}
		}
		return null;
	}

	@Test
	void registersAsciiLogsAndAppLogsAndServesSessions() throws Exception {
		Path ascii = Files.createDirectories(folder.resolve("ascii"));
		// a.log holds one timestamped line and b.log a plain one; both are registered, giving 2
		// infos.
		Files.writeString(ascii.resolve("a.log"), "2026-12-17 10:00:00.000 INFO [main] app {1}: a started\n");
		Files.writeString(ascii.resolve("b.log"), "plain line\n");
		Properties props = serverProperties();
		props.setProperty("ASCIILogs", ascii.toString());
		StandaloneLVServer server = new StandaloneLVServer();
		server.init(props);
		MBeanServer mbs = server.getMBeanServer();

		assertEquals(2, logInfos(mbs).size());

		// logs an application writes are registered as they are added
		Properties logging = new Properties();
		// ALL under shop lets the info writes below reach the files until the severity is changed
		// through the MBean server.
		logging.setProperty("shop.severity", "ALL");
		new PropertiesConfigurator(logging).configure();
		FileLog orders = new FileLog(folder.resolve("orders.log").toString(), new ListFormatter());
		FileLog sql = new FileLog(folder.resolve("orders.trc").toString(), new SQLTraceXMLFormatter());
		Location app = Location.getLocation("shop.orders");
		Location db = Location.getLocation("shop.db");
		app.addLog(orders);
		db.addLog(sql);
		String[][] writes = { { "app", "order 1 received" }, { "db", "insert order 1" }, { "app", "order 1 shipped" },
				{ "db", "select stock" }, { "app", "order 2 received" }, { "db", "insert order 2" } };
		// The 2 ms pause gives each write its own timestamp, so the time-merged session below has
		// a definite order.
		for (int i = 0; i < writes.length; i++) {
			Thread.sleep(2);
			(writes[i][0].equals("app") ? app : db).infoT(writes[i][1]);
		}
		// The two files the logging library created are registered as they are written, raising
		// the count from 2 to 4.
		assertEquals(4, logInfos(mbs).size());

		// Severity set through the MBean server takes effect on the log
		ObjectName ordersName = logInfo(mbs, orders.getPattern()).getObjectName();
		// Setting 'error' reads back as 'ERROR'. While it holds, the info write is dropped and
		// only the error write lands, so 'not written' never appears in the session.
		mbs.setAttribute(ordersName, new Attribute("Severity", "error"));
		assertEquals("ERROR", mbs.getAttribute(ordersName, "Severity"));
		app.infoT("not written");
		app.errorT("order 3 failed");
		mbs.setAttribute(ordersName, new Attribute("Severity", "ALL"));

		// a session over both logs, without "stock"
		List descriptors = Arrays.asList(new LogDescriptor(logInfo(mbs, orders.getPattern()), null),
				new LogDescriptor(logInfo(mbs, sql.getPattern()), null));
		MonitoredDataDefinition text = new MonitoredDataDefinition("text", "String", new ArrayList(), true, true,
				true, "Normal", "Message", "", 0, 100, false);
		// A case-sensitive NOT on 'stock' keeps records whose text does not match, which drops
		// only 'select stock' and leaves six records.
		NotExpression notStock = new NotExpression(text);
		notStock.getSearchParameter(NotExpression.REG_EXPR_PARAM_NAME).setValue("stock");
		notStock.getSearchParameter(NotExpression.CASE_SENSITIVE).setValue(Boolean.TRUE);
		String[] pageSignature = { LogQuerySession.class.getName(), "int" };
		LogQuerySession session = (LogQuerySession) invoke(mbs, FACADE, "createLogQuerySession",
				new Object[] { descriptors, notStock, new DownloadSpecs(0, false) },
				new String[] { List.class.getName(), LogQueryExpression.class.getName(), DownloadSpecs.class.getName() });
		// In time order, the six kept records are: order 1 received, insert order 1, order 1
		// shipped, order 2 received, insert order 2, order 3 failed. getOldest 3 returns the first
		// three. getNext 5 finds only three left.
		assertEquals("order 1 received|insert order 1|order 1 shipped", texts(invoke(mbs, FACADE, "getOldest",
				new Object[] { session, Integer.valueOf(3) }, pageSignature)));
		assertEquals("order 2 received|insert order 2|order 3 failed", texts(invoke(mbs, FACADE, "getNext",
				new Object[] { session, Integer.valueOf(5) }, pageSignature)));
		// getLatest 2 returns newest first: order 3 failed, insert order 2. getPrevious 3
		// continues backward from there: order 2 received, order 1 shipped, insert order 1.
		assertEquals("order 3 failed|insert order 2", texts(invoke(mbs, FACADE, "getLatest",
				new Object[] { session, Integer.valueOf(2) }, pageSignature)));
		assertEquals("order 2 received|order 1 shipped|insert order 1", texts(invoke(mbs, FACADE, "getPrevious",
				new Object[] { session, Integer.valueOf(3) }, pageSignature)));

		// After the close, any call with the session fails. The MBean server wraps the
		// InvalidLogQuerySessionException in an MBeanException, and its message names the session
		// ID.
		invoke(mbs, FACADE, "closeLogQuerySession", new Object[] { session }, new String[] { LogQuerySession.class.getName() });
		MBeanException closed = assertThrows(MBeanException.class, () -> invoke(mbs,
				FACADE, "getNext", new Object[] { session, Integer.valueOf(3) }, pageSignature));
		assertTrue(closed.getCause() instanceof InvalidLogQuerySessionException);
		assertEquals("The log query session " + session.getSessionID() + " is closed or unknown.",
				closed.getCause().getMessage());
	}

	/**
	 * Joins the text value of each record of a page with '|', with no separator before the first;
	 * an empty page gives the empty string.
	 */
	private static String texts(Object page) {
		StringBuilder texts = new StringBuilder();
		for (Iterator itr = ((LogQueryResultset) page).getResult().iterator(); itr.hasNext();) {
			texts.append(texts.length() == 0 ? "" : "|")
					.append(((LogRecord) itr.next()).getMonitoredDataByKey("text").getValue());
		}
		return texts.toString();
	}

	@Test
	void logDirectoryMonitorsFilesAndRegistersThemAgainAtTheNextStart() throws Exception {
		// The monitored subfolder holds app.log, with a ListFormatter header line, and notes.txt,
		// without one. other.log sits outside MonitorablePaths.
		Path monitored = Files.createDirectories(folder.resolve("monitored/app"));
		Path outside = Files.createDirectories(folder.resolve("outside"));
		Files.writeString(monitored.resolve("app.log"), "#LOGHEADER formatter=com.sap.tc.logging.ListFormatter seq=0\n"
				+ "#1.0#1797500000000#INFO#app#main#1#started\n");
		Files.writeString(monitored.resolve("notes.txt"), "no header\n");
		Files.writeString(outside.resolve("other.log"), "outside\n");
		StandaloneLVServer server = new StandaloneLVServer();
		server.init(serverProperties());
		MBeanServer mbs = server.getMBeanServer();

		List files = (List) invoke(mbs, DIRECTORY, "getMonitorableFiles",
				new Object[] { folder + File.separator + "**" }, new String[] { String.class.getName() });
		assertEquals(Arrays.asList(monitored.resolve("app.log").toString(), monitored.resolve("notes.txt").toString()), files);
		String[] path = { String.class.getName() };
		// app.log, with its header, reports ListFormatter; notes.txt, with no header, reports
		// UndefinedFormat.
		assertEquals("ListFormatter", invoke(mbs, DIRECTORY, "getFormatterType", new Object[] { files.get(0) }, path));
		assertEquals("UndefinedFormat", invoke(mbs, DIRECTORY, "getFormatterType", new Object[] { files.get(1) }, path));

		String[] signature = { String.class.getName(), String.class.getName(), String.class.getName(), User.class.getName() };
		// Registering other.log, outside MonitorablePaths, returns status 3. The monitored app.log
		// returns 0, and its MBean's User attribute is the user passed in.
		LogRegistrationResult outsider = (LogRegistrationResult) invoke(mbs, DIRECTORY, "registerToMonitor",
				new Object[] { outside.resolve("other.log").toString(), "TraceFormatter", null, new User("me") }, signature);
		assertEquals(3, outsider.getStatus());
		LogRegistrationResult result = (LogRegistrationResult) invoke(mbs, DIRECTORY, "registerToMonitor",
				new Object[] { files.get(0), "ListFormatter", null, new User("me") }, signature);
		assertEquals(0, result.getStatus());
		assertEquals("me", mbs.getAttribute(result.getObjectName(), "User").toString());
		// Registration is written to LogDirectory.xml at once. The check depends on the exact
		// attribute spacing, a space after each '='.
		String directory = Files.readString(folder.resolve("LogDirectory.xml"));
		assertTrue(directory.contains("pattern= \"" + files.get(0) + "\" formattype= \"ListFormatter\""), directory);

		// an archived entry, as a released log leaves it
		Files.writeString(folder.resolve("LogDirectory.xml"), directory + "<log pattern= \"" + files.get(0)
				+ "\" formattype= \"ListFormatter\" filecount= \"0\" archivedirectory= \"archive\" objectName= \"x\"/> \n");
		// A new server reads the same XML, which now also has an archived entry for the same
		// pattern. It registers the log again under the earlier ObjectName and reports one archive
		// array whose first element is 'archive'.
		StandaloneLVServer next = new StandaloneLVServer();
		next.init(serverProperties());
		assertTrue(next.getMBeanServer().isRegistered(result.getObjectName()));
		Set archives = (Set) invoke(next.getMBeanServer(), DIRECTORY, "getArchiveDirectories",
				new Object[] { files.get(0) }, path);
		assertEquals(1, archives.size());
		assertEquals("archive", ((String[]) archives.iterator().next())[0]);

		// a server without handlers starts and leaves the logs of the file unregistered
		Properties bare = serverProperties();
		// With handler keys 1 to 4 removed, init still succeeds. The stored log stays
		// unregistered, and registerToMonitor returns null rather than a result.
		for (int i = 1; i <= 4; i++) {
			bare.remove("sapjlog.handler." + i);
		}
		StandaloneLVServer unhandled = new StandaloneLVServer();
		unhandled.init(bare);
		assertFalse(unhandled.getMBeanServer().isRegistered(result.getObjectName()));
		assertNull(invoke(unhandled.getMBeanServer(), DIRECTORY, "registerToMonitor",
				new Object[] { files.get(0), "ListFormatter", null, new User("me") }, signature));
	}
}
