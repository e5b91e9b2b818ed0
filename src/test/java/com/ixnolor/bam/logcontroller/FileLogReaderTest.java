package com.ixnolor.bam.logcontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.application.MergeEngine;
import com.ixnolor.bam.queryexpr.GrepExpression;
import com.ixnolor.bam.queryexpr.OrExpression;
import com.ixnolor.bam.util.LogDataSourceException;

import com.sap.sql.trace.SQLTraceXMLFormatter;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.ListFormatter;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.PropertiesConfigurator;
import com.sap.tc.logging.TraceFormatter;
import com.sap.tc.logging.perf.PerfFormatter;
import com.sap.tc.logging.reader.ReadableLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class FileLogReaderTest {

	@TempDir
	Path folder;

	@BeforeAll
	static void writeEverySeverity() {
		Properties logging = new Properties();
		logging.setProperty("app.severity", "ALL");
		new PropertiesConfigurator(logging).configure();
	}

	/** A log written by an application through a location of its own. */
	private static FileLog write(FileLog log, String location, String... messages) throws Exception {
		Location writer = Location.getLocation(location);
		writer.addLog(log);
		for (int i = 0; i < messages.length; i++) {
			Thread.sleep(2);
			writer.infoT(messages[i]);
		}
		return log;
	}

	private static BAMLogReader reader(String readerID, FileLog log) {
		return new LogPropertyReader(readerID).createBAMLogReader(ReadableLog.createReadableLog(log));
	}

	private static String text(List records) {
		return records.isEmpty() ? null : (String) ((LogRecord) records.get(0)).getMonitoredDataByKey("text").getValue();
	}

	@ParameterizedTest
	@CsvSource({ "SAPJLog, com.sap.tc.logging.ListFormatter", "ASCIILog, com.sap.tc.logging.TraceFormatter",
			"SATTrace, com.sap.tc.logging.perf.PerfFormatter", "SQLTrace, com.sap.sql.trace.SQLTraceXMLFormatter" })
	void readsWhatWasWrittenInAllDirections(String readerID, String formatterClass) throws Exception {
		Formatter formatter = (Formatter) Class.forName(formatterClass).getDeclaredConstructor().newInstance();
		FileLog log = new FileLog(folder.resolve(readerID + ".log").toString(), formatter);
		Location writer = Location.getLocation("app." + readerID);
		writer.addLog(log);
		writer.infoT("first");
		writer.errorT("second <#|> \\ with\ntwo lines");
		writer.warningT("third");
		writer.debugT("fourth");

		BAMLogReader reader = reader(readerID, log);
		assertEquals(formatter.getFormatterType(), reader.getFormatterType());
		List records = reader.readOldest();
		assertEquals("first", text(records));
		LogRecord second = (LogRecord) reader.readNext().get(0);
		assertEquals("second <#|> \\ with\ntwo lines", second.getMonitoredDataByKey("text").getValue());
		assertEquals("ERROR", second.getMonitoredDataByKey("severity").getValue());
		assertEquals("app." + readerID, second.getMonitoredDataByKey("source").getValue());
		assertTrue(second.getMonitoredDataByKey("time").getValue() instanceof Date);
		assertEquals(reader.getLogRecordDefinition().getMonitoredDataDefinitions().size(),
				second.getMonitoredData().size());
		assertEquals("fourth", text(reader.readLatest()));
		assertEquals("third", text(reader.readPrevious()));
		assertEquals("fourth", text(reader.readNext()));
		assertNull(text(reader.readNext()));
		assertEquals("first", text(reader.getPreviousMatch(new String[] { "FIRST" })));
		assertEquals("third", text(reader.getNextMatch(new String[] { "nothing", "third" })));
		assertTrue(reader.getExceptionsDuringReading().isEmpty());
	}

	@Test
	void readsAcrossRotatedFiles() throws Exception {
		FileLog log = new FileLog(folder.resolve("rotating_%g.log").toString(), 150, 3);
		log.setFormatter(new ListFormatter());
		String[] messages = new String[12];
		for (int i = 0; i < messages.length; i++) {
			messages[i] = "record " + i;
		}
		write(log, "app.rotating", messages);
		assertEquals(3, Files.list(folder).count());

		BAMLogReader reader = reader("SAPJLog", log);
		assertEquals("record 11", text(reader.readLatest()));
		int oldest = Integer.parseInt(text(reader.readOldest()).substring(7));
		assertTrue(oldest > 0, "the oldest file was overwritten");
		for (int i = oldest + 1; i < messages.length; i++) {
			assertEquals("record " + i, text(reader.readNext()));
		}
		assertNull(text(reader.readNext()));
		for (int i = messages.length - 2; i >= oldest; i--) {
			assertEquals("record " + i, text(reader.readPrevious()));
		}
	}

	@Test
	void mergesLogsOfTwoFormatsByTimeThroughFastSearch() throws Exception {
		FileLog application = new FileLog(folder.resolve("app.log").toString(), new ListFormatter());
		FileLog sql = new FileLog(folder.resolve("sql.trc").toString(), new SQLTraceXMLFormatter());
		Location appWriter = Location.getLocation("app.server");
		appWriter.addLog(application);
		Location sqlWriter = Location.getLocation("app.sql");
		sqlWriter.addLog(sql);
		String[][] writes = { { "a", "server started" }, { "s", "select * from users" }, { "a", "user login" },
				{ "s", "update users set name=?" }, { "s", "select count(*) from logs" }, { "a", "server stopped" } };
		for (int i = 0; i < writes.length; i++) {
			Thread.sleep(2);
			(writes[i][0].equals("a") ? appWriter : sqlWriter).infoT(writes[i][1]);
		}

		DownloadSpecs noLimit = new DownloadSpecs(0, false);
		MergeEngine engine = new MergeEngine(Arrays.asList(
				new BAMLogReaderRecordSource(reader("SAPJLog", application), selectOrServer(), noLimit),
				new BAMLogReaderRecordSource(reader("SQLTrace", sql), selectOrServer(), noLimit)));

		LogQueryResultset page = engine.getOldest(10);
		assertEquals(4, page.size());
		assertEquals("server started", text(page.getResult().subList(0, 1)));
		assertEquals("select * from users", text(page.getResult().subList(1, 2)));
		assertEquals("select count(*) from logs", text(page.getResult().subList(2, 3)));
		assertEquals("server stopped", text(page.getResult().subList(3, 4)));
		assertTrue(page.isLatest());
	}

	/** "select" or "server" in the message, in any case; each source evaluates its own. */
	private static OrExpression selectOrServer() {
		MonitoredDataDefinition text = (MonitoredDataDefinition)
				new LogPropertyReader("SAPJLog").getLogRecordDefinition().getMonitoredDataDefinitions().get(2);
		OrExpression expression = new OrExpression();
		String[] strings = { "SELECT", "server" };
		for (int i = 0; i < strings.length; i++) {
			GrepExpression grep = new GrepExpression(text);
			grep.getSearchParameter(GrepExpression.REG_EXPR_PARAM_NAME).setValue(strings[i]);
			grep.getSearchParameter(GrepExpression.CASE_SENSITIVE).setValue(Boolean.FALSE);
			expression.addChild(grep);
		}
		return expression;
	}

	@Test
	void readsPlainTextLogsWithTheTraceFormatter() throws Exception {
		Path file = folder.resolve("plain.txt");
		Files.writeString(file, "starting up\n"
				+ "2026-12-17 10:00:00.000 ERROR [main] com.app {7}: failed\n"
				+ "java.lang.IllegalStateException: broken\n\tat com.app.Main.run\n");
		ReadableLog log = new ReadableLog(file.toString());
		log.setFormatter(new TraceFormatter());
		BAMLogReader reader = new LogPropertyReader("ASCIILog").createBAMLogReader(log);

		LogRecord first = (LogRecord) reader.readOldest().get(0);
		assertEquals("starting up", first.getMonitoredDataByKey("text").getValue());
		assertNull(first.getMonitoredDataByKey("time"));
		LogRecord failure = (LogRecord) reader.readNext().get(0);
		assertEquals("failed\njava.lang.IllegalStateException: broken\n\tat com.app.Main.run",
				failure.getMonitoredDataByKey("text").getValue());
		assertEquals("ERROR", failure.getMonitoredDataByKey("severity").getValue());
	}

	@Test
	void aMissingFileEndsInTheFileNotFoundException() {
		FileLog missing = new FileLog(folder.resolve("missing.log").toString(), new PerfFormatter());
		BAMLogReader reader = reader("SATTrace", missing);
		assertTrue(reader.readOldest().isEmpty());
		assertEquals(1, reader.getExceptionsDuringReading().size());
		LogDataSourceException exception = (LogDataSourceException) reader.getExceptionsDuringReading().get(0);
		assertTrue(exception.getMessage().startsWith("The log file " + missing.getPattern() + " was not found"),
				exception.getMessage());
		assertTrue(reader.hasFatalExceptions());
	}
}
