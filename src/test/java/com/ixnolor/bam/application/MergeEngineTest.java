/*
 * Tests MergeEngine, which pages through several record sources at once as one sequence in time
 * order. Each source is a BAMLogReaderRecordSource over an in-memory reader. The reader is a
 * dynamic proxy of BAMLogReader that hands out one record a call from a moving position. A log
 * with records numbered 1, 3 … 9 and one numbered 2 … 8 must merge into 1 to 9. The tests page
 * that forward and backward, turn around partway, filter with a query expression, and check the
 * count of records read.
 */
package com.ixnolor.bam.application;

import static com.ixnolor.bam.logcontroller.Records.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.logcontroller.BAMLogReader;
import com.ixnolor.bam.logcontroller.BAMLogReaderRecordSource;
import com.ixnolor.bam.logcontroller.DownloadSpecs;
import com.ixnolor.bam.logcontroller.LogQueryResultset;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.Records;
import com.ixnolor.bam.queryexpr.AndExpression;
import com.ixnolor.bam.queryexpr.LogQueryExpression;
import com.ixnolor.bam.queryexpr.NotExpression;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class MergeEngineTest {

	/**
	 * A reader over records in memory, read one at a time from a position as the readers read
	 * their logs: readOldest/readLatest start at an end, readNext/readPrevious move from the last
	 * record read.
	 */
	private static BAMLogReader reader(LogRecord... records) {
		// A one-element array so the lambda can move the position: -1 is before the first record,
		// records.length after the last.
		int[] position = { -1 };
		return (BAMLogReader) Proxy.newProxyInstance(BAMLogReader.class.getClassLoader(),
				new Class[] { BAMLogReader.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					// readOldest resets to before the first record and falls through to readNext,
					// so it returns the first; readLatest does the same from the end through
					// readPrevious.
					case "readOldest": position[0] = -1; // fall through
					case "readNext": return step(records, position, +1);
					case "readLatest": position[0] = records.length; // fall through
					case "readPrevious": return step(records, position, -1);
					case "getLogRecordDefinition": return Records.DEFINITION;
					case "getExceptionsDuringReading": return new ArrayList();
					case "resetExceptions": return null;
					// Any other reader method throws, so the test fails if MergeEngine calls one
					// the proxy does not provide.
					default: throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	private static List step(LogRecord[] records, int[] position, int direction) {
		int next = position[0] + direction;
		// At either end an empty list comes back and the position stays on the last record
		// returned, so a read in the other direction steps from there.
		if (next < 0 || next >= records.length) {
			return new ArrayList();
		}
		position[0] = next;
		return Collections.singletonList(records[next]);
	}

	private static MergeEngine engine(LogQueryExpression expression) {
		LogRecord[] odd = new LogRecord[5];
		for (int i = 0; i < odd.length; i++) {
			// The odd log holds a1, a3 … a9 and the even log b2 … b8; the asserted merges
			// interleave them in the order of their numbers.
			odd[i] = record(2 * i + 1, "Info", "a" + (2 * i + 1));
		}
		LogRecord[] even = new LogRecord[4];
		for (int i = 0; i < even.length; i++) {
			even[i] = record(2 * i + 2, "Error", "b" + (2 * i + 2));
		}
		DownloadSpecs noLimit = new DownloadSpecs(0, false);
		return new MergeEngine(Arrays.asList(
				new BAMLogReaderRecordSource(reader(odd), expression, noLimit),
				new BAMLogReaderRecordSource(reader(even), expression, noLimit)));
	}

	private static String texts(LogQueryResultset page) {
		StringBuilder texts = new StringBuilder();
		for (Object record : page.getResult()) {
			texts.append(((LogRecord) record).getMonitoredDataByKey("text").getValue()).append(' ');
		}
		return texts.toString().trim();
	}

	@Test
	void mergesTwoLogsByTimeInAllDirections() {
		MergeEngine engine = engine(null);

		LogQueryResultset page = engine.getOldest(3);
		assertEquals("a1 b2 a3", texts(page));
		assertTrue(page.isOldest());
		assertFalse(page.isLatest());
		assertEquals("b4 a5 b6", texts(engine.getNext(3)));
		// Four are asked but only a7, b8 and a9 remain, so the page is short and marked latest.
		page = engine.getNext(4);
		assertEquals("a7 b8 a9", texts(page));
		assertTrue(page.isLatest());

		page = engine.getLatest(4);
		// Pages read from the latest end hold records newest first.
		assertEquals("a9 b8 a7 b6", texts(page));
		assertTrue(page.isLatest());
		assertFalse(page.isOldest());
		assertEquals("a5 b4 a3", texts(engine.getPrevious(3)));
		page = engine.getPrevious(3);
		// Only two records remain, and the page is marked oldest.
		assertEquals("b2 a1", texts(page));
		assertTrue(page.isOldest());
	}

	@Test
	void changesDirectionFromTheCurrentPosition() {
		MergeEngine engine = engine(null);
		engine.getOldest(3);
		assertEquals("b4 a5 b6", texts(engine.getNext(3)));
		// turning around starts again at the record taken last
		assertEquals("b6 a5 b4", texts(engine.getPrevious(3)));
		// Turning around again repeats a3, the record taken last going forward, and the next turn
		// repeats a1 in the same way.
		assertEquals("a3 b2 a1", texts(engine.getPrevious(3)));
		assertEquals("a1 b2 a3", texts(engine.getNext(3)));
	}

	@Test
	void mergesOnlyRecordsTheExpressionAccepts() {
		// A NotExpression on the text field with the case-sensitive pattern b4, under an
		// AndExpression, rejects b4 and accepts the other eight records.
		NotExpression notB4 = new NotExpression(Records.TEXT);
		notB4.getSearchParameter(NotExpression.REG_EXPR_PARAM_NAME).setValue("b4");
		notB4.getSearchParameter(NotExpression.CASE_SENSITIVE).setValue(Boolean.TRUE);
		AndExpression expression = new AndExpression();
		expression.addChild(notB4);

		MergeEngine engine = engine(expression);
		// Five accepted records fill the page, b4 being skipped between a3 and a5.
		assertEquals("a1 b2 a3 a5 b6", texts(engine.getOldest(5)));
		assertEquals(3, engine.getLogRecordDefinition().getMonitoredDataDefinitions().size());

		// the records read, accepted or not, add up over the fetches of a page, the last one empty
		LogRecord[] records = new LogRecord[55];
		for (int i = 0; i < records.length; i++) {
			// Records 0 to 49 get texts a0 to a49; records 50 to 54 get texts beginning with b4
			// and are rejected, as the size asserted below shows.
			records[i] = record(i + 1, "Info", (i < 50 ? "a" : "b4 ") + i);
		}
		LogQueryResultset page = new MergeEngine(Arrays.asList(new BAMLogReaderRecordSource(reader(records), expression,
				new DownloadSpecs(0, false)))).getOldest(60);
		assertEquals(50, page.size());
		assertEquals(56, page.getCounterOfRecordsRead());
	}
}
