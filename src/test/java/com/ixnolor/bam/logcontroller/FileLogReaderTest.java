/*
 * Checks BAMLogReader, built by LogPropertyReader for a reader ID over a ReadableLog, against
 * files the logging library writes. It reads one list-format log forward, backward and by search,
 * and merges a list log with an SQL trace by time through MergeEngine with an OR filter. It also
 * reads a plain text file with TraceFormatter and reads a missing file. Each test passes the
 * reader ID that matches the file's formatter. The static setup enables every severity under app
 * before any test writes.
 */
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

class FileLogReaderTest {

	@TempDir
	Path folder;

	@BeforeAll
	static void writeEverySeverity() {
		Properties logging = new Properties();
		logging.setProperty("app.severity", "ALL");
		new PropertiesConfigurator(logging).configure();
	}

	private static BAMLogReader reader(String readerID, FileLog log) {
		// Wraps the FileLog in a ReadableLog and has the property reader for the given ID build
		// the matching reader.
		return new LogPropertyReader(readerID).createBAMLogReader(ReadableLog.createReadableLog(log));
	}

	private static String text(List records) {
		// Returns the text of the first record, or null for an empty list, so tests can assert
		// that the end was reached.
		return records.isEmpty() ? null : (String) ((LogRecord) records.get(0)).getMonitoredDataByKey("text").getValue();
	}

	@Test
	void readsWhatWasWrittenInAllDirections() throws Exception {
		ListFormatter formatter = new ListFormatter();
		FileLog log = new FileLog(folder.resolve("app.log").toString(), formatter);
		Location writer = Location.getLocation("app.list");
		writer.addLog(log);
		writer.infoT("first");
		writer.errorT("second");
		writer.warningT("third");
		writer.debugT("fourth");

		// The cursor moves as follows: readOldest gives first, readNext second, readLatest fourth,
		// and readPrevious third. readNext then gives fourth again, and a further readNext yields
		// nothing.
		BAMLogReader reader = reader("SAPJLog", log);
		assertEquals(formatter.getFormatterType(), reader.getFormatterType());
		List records = reader.readOldest();
		assertEquals("first", text(records));
		LogRecord second = (LogRecord) reader.readNext().get(0);
		assertEquals("second", second.getMonitoredDataByKey("text").getValue());
		assertEquals("ERROR", second.getMonitoredDataByKey("severity").getValue());
		assertEquals("app.list", second.getMonitoredDataByKey("source").getValue());
		assertTrue(second.getMonitoredDataByKey("time").getValue() instanceof Date);
		// Each record carries one value per monitored data definition of the reader's record
		// definition.
		assertEquals(reader.getLogRecordDefinition().getMonitoredDataDefinitions().size(),
				second.getMonitoredData().size());
		assertEquals("fourth", text(reader.readLatest()));
		assertEquals("third", text(reader.readPrevious()));
		assertEquals("fourth", text(reader.readNext()));
		assertNull(text(reader.readNext()));
		// From past the end, a backward search for 'FIRST' lands on 'first', so matching ignores
		// case. The forward search then matches either string and hits 'third'.
		assertEquals("first", text(reader.getPreviousMatch(new String[] { "FIRST" })));
		assertEquals("third", text(reader.getNextMatch(new String[] { "nothing", "third" })));
		assertTrue(reader.getExceptionsDuringReading().isEmpty());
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
			// The 2 ms pause gives each write a distinct timestamp, which fixes the merged order
			// across the two files.
			Thread.sleep(2);
			(writes[i][0].equals("a") ? appWriter : sqlWriter).infoT(writes[i][1]);
		}

		DownloadSpecs noLimit = new DownloadSpecs(0, false);
		MergeEngine engine = new MergeEngine(Arrays.asList(
				new BAMLogReaderRecordSource(reader("SAPJLog", application), selectOrServer(), noLimit),
				new BAMLogReaderRecordSource(reader("SQLTrace", sql), selectOrServer(), noLimit)));

		// The filter keeps server started, select * from users, select count(*) from logs and
		// server stopped, interleaved by time. Four records is fewer than the page size of 10, so
		// the page is also the latest.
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
		// Index 2 of the SAPJLog definitions is the field both greps match; the same instance
		// serves both sources.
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
		// The first line has no timestamp, so its record has the text 'starting up' and no time
		// value.
		Files.writeString(file, "starting up\n2026-12-17 10:00:00.000 ERROR [main] com.app {7}: failed\n");
		ReadableLog log = new ReadableLog(file.toString());
		log.setFormatter(new TraceFormatter());
		BAMLogReader reader = new LogPropertyReader("ASCIILog").createBAMLogReader(log);

		LogRecord first = (LogRecord) reader.readOldest().get(0);
		assertEquals("starting up", first.getMonitoredDataByKey("text").getValue());
		assertNull(first.getMonitoredDataByKey("time"));
	}

	@Test
	void aMissingFileEndsInTheFileNotFoundException() {
		// Nothing writes to this log, so the file does not exist. readOldest returns an empty list
		// rather than throwing, and keeps one LogDataSourceException that counts as fatal.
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
