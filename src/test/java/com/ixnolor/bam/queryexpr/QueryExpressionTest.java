/*
 * Checks the query expressions that decide whether a log record passes a filter: grep, not,
 * severity and date tests on single records, and And/Or composites that nest them. Each case
 * builds records with the shared record helper and configures an expression by setting its named
 * search parameters. It then calls evaluate on a record and, in some cases, compares the
 * printExpression output. The two fixed records differ in time (1000 vs 2000 ms), severity (Error
 * vs Info) and text, so each assertion turns on one of these.
 */
package com.ixnolor.bam.queryexpr;

import static com.ixnolor.bam.logcontroller.Records.SEVERITY;
import static com.ixnolor.bam.logcontroller.Records.TEXT;
import static com.ixnolor.bam.logcontroller.Records.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

class QueryExpressionTest {

	/**
	 * At 1000 ms this record lies before the 1500 ms bound used in the date tests, and INFO_RECORD
	 * at 2000 ms lies after it, so those tests split the pair.
	 */
	private static final LogRecord ERROR_RECORD = record(1000, "Error", "Connection refused by host");
	private static final LogRecord INFO_RECORD = record(2000, "Info", "Server started");

	/**
	 * The case flag is a Boolean rather than a boolean so that a test can pass null and leave the
	 * parameter unset.
	 */
	private static GrepExpression grep(String text, Boolean caseSensitive) {
		GrepExpression grep = new GrepExpression(TEXT);
		grep.getSearchParameter(GrepExpression.REG_EXPR_PARAM_NAME).setValue(text);
		grep.getSearchParameter(GrepExpression.CASE_SENSITIVE).setValue(caseSensitive);
		return grep;
	}

	/**
	 * Same set-up as grep, but the flag is primitive, so the unset case is built inline in its
	 * test instead.
	 */
	private static NotExpression not(String text, boolean caseSensitive) {
		NotExpression not = new NotExpression(TEXT);
		not.getSearchParameter(NotExpression.REG_EXPR_PARAM_NAME).setValue(text);
		not.getSearchParameter(NotExpression.CASE_SENSITIVE).setValue(Boolean.valueOf(caseSensitive));
		return not;
	}

	/**
	 * The comparison operator goes in a map under OPERATION, boxed as Integer, while the level to
	 * compare against is stored as the regular expression parameter.
	 */
	private static SeverityExpression severity(int operator, String level) {
		Map operation = Collections.singletonMap(SeverityExpression.OPERATION, Integer.valueOf(operator));
		SeverityExpression expr = new SeverityExpression(SEVERITY, "Severity", operation);
		expr.getSearchParameter(SeverityExpression.REG_EXPR_PARAM_NAME).setValue(level);
		return expr;
	}

	@Test
	void grepMatchesSubstringsWithAndWithoutCase() {
		assertTrue(grep("refused", Boolean.TRUE).evaluate(ERROR_RECORD));
		// Case sensitive, "REFUSED" does not occur in "Connection refused by host", so there is no
		// match; the next line matches because the flag is false.
		assertFalse(grep("REFUSED", Boolean.TRUE).evaluate(ERROR_RECORD));
		assertTrue(grep("REFUSED", Boolean.FALSE).evaluate(ERROR_RECORD));
		// an unset flag searches case sensitive
		assertFalse(grep("REFUSED", null).evaluate(ERROR_RECORD));
		assertFalse(grep("refused", Boolean.FALSE).evaluate(INFO_RECORD));
		// With the flag true, the printed form appends CASE_SENSITIVE to the search string,
		// whereas NotExpression prints "Case sensitive" inside NOT(...).
		assertEquals("refused CASE_SENSITIVE", grep("refused", Boolean.TRUE).printExpression());
	}

	@Test
	void notMatchesRecordsWithoutTheString() {
		assertFalse(not("refused", true).evaluate(ERROR_RECORD));
		assertTrue(not("REFUSED", true).evaluate(ERROR_RECORD));
		// Case insensitive, REFUSED does occur in the text, so the negation is false.
		assertFalse(not("REFUSED", false).evaluate(ERROR_RECORD));
		assertTrue(not("refused", true).evaluate(INFO_RECORD));
		assertEquals("NOT(refused Case sensitive)", not("refused", true).printExpression());
		// an unset flag searches case sensitive
		NotExpression unset = new NotExpression(TEXT);
		unset.getSearchParameter(NotExpression.REG_EXPR_PARAM_NAME).setValue("REFUSED");
		// Only the string is set, and REFUSED does not occur with that exact case, so the negation
		// holds.
		assertTrue(unset.evaluate(ERROR_RECORD));
		assertEquals("NOT(REFUSED Case sensitive)", unset.printExpression());
	}

	@Test
	void expressionsWithoutValueOrDefinitionMatchEveryRecord() {
		// An expression with no search value set, or with a null definition, is expected to accept
		// any record.
		assertTrue(new GrepExpression(TEXT).evaluate(ERROR_RECORD));
		assertTrue(new NotExpression(TEXT).evaluate(ERROR_RECORD));
		assertTrue(new GrepExpression(null).evaluate(INFO_RECORD));
		assertTrue(new SeverityExpression(SEVERITY, "Severity").evaluate(INFO_RECORD));
		assertTrue(new PreDateExpression(TEXT).evaluate(INFO_RECORD));
		assertTrue(new PostDateExpression(TEXT).evaluate(INFO_RECORD));
	}

	@Test
	void grepOnMonitoredDataTheRecordLacksFails() {
		MonitoredDataDefinition user = new MonitoredDataDefinition("user", "String", new ArrayList(),
				true, true, true, "Normal", "User", "", 1, 10, false);
		GrepExpression grep = new GrepExpression(user);
		grep.getSearchParameter(GrepExpression.REG_EXPR_PARAM_NAME).setValue("admin");
		// The record carries only time, severity and text, so asking for "user" data is expected
		// to throw IllegalArgumentException rather than return false.
		assertThrows(IllegalArgumentException.class, () -> grep.evaluate(ERROR_RECORD));
	}

	@Test
	void severityComparesLevels() {
		// The record's "Error" equals the level "ERROR", so the comparison ignores case.
		assertTrue(severity(SeverityExpression.EQUAL_TO, "ERROR").evaluate(ERROR_RECORD));
		assertFalse(severity(SeverityExpression.EQUAL_TO, "ERROR").evaluate(INFO_RECORD));
		// The ranking puts ERROR above WARNING above INFO. So Error > INFO holds and Info > INFO
		// fails; below, Info >= INFO holds, Info < WARNING holds and Error <= WARNING fails.
		assertTrue(severity(SeverityExpression.GREATER_THAN, "INFO").evaluate(ERROR_RECORD));
		assertFalse(severity(SeverityExpression.GREATER_THAN, "INFO").evaluate(INFO_RECORD));
		assertTrue(severity(SeverityExpression.GREATER_THAN_OR_EQUAL_TO, "INFO").evaluate(INFO_RECORD));
		assertTrue(severity(SeverityExpression.LESS_THAN, "WARNING").evaluate(INFO_RECORD));
		assertFalse(severity(SeverityExpression.LESS_THAN_OR_EQUAL_TO, "WARNING").evaluate(ERROR_RECORD));
		assertEquals(">= INFO", severity(SeverityExpression.GREATER_THAN_OR_EQUAL_TO, "INFO").printExpression());
	}

	@Test
	void datesSelectRecordsStrictlyBeforeOrAfter() throws Exception {
		// The bounds are exclusive: 1000 ms is before 1500 but not before 1000, and 2000 ms is
		// after 1500 but not after 2000.
		assertTrue(new PreDateExpression(new Date(1500)).evaluate(ERROR_RECORD));
		assertFalse(new PreDateExpression(new Date(1500)).evaluate(INFO_RECORD));
		assertFalse(new PreDateExpression(new Date(1000)).evaluate(ERROR_RECORD));
		assertTrue(new PostDateExpression(new Date(1500)).evaluate(INFO_RECORD));
		assertFalse(new PostDateExpression(new Date(1500)).evaluate(ERROR_RECORD));
		assertFalse(new PostDateExpression(new Date(2000)).evaluate(INFO_RECORD));
	}

	@Test
	void compositesNest() throws Exception {
		// (Error and "refused") or (after 1.5 s and not "refused")
		AndExpression and = new AndExpression();
		and.addChild(severity(SeverityExpression.EQUAL_TO, "ERROR"));
		and.addChild(grep("refused", Boolean.TRUE));
		AndExpression later = new AndExpression();
		later.addChild(new PostDateExpression(new Date(1500)));
		later.addChild(not("refused", true));
		OrExpression or = new OrExpression();
		or.addChild(and);
		or.addChild(later);

		// ERROR_RECORD meets the first branch (Error and contains "refused"). INFO_RECORD at 2000
		// ms meets the second (after 1500 and no "refused"). The Warning at 3000 ms fails both
		// branches, since it contains "refused" and is not Error.
		assertTrue(or.evaluate(ERROR_RECORD));
		assertTrue(or.evaluate(INFO_RECORD));
		assertFalse(or.evaluate(record(3000, "Warning", "Connection refused")));
		// Error at 500 ms passes the severity test but lacks "refused", so the And fails.
		assertFalse(and.evaluate(record(500, "Error", "Disk full")));
		// An empty And evaluates true and an empty Or false, as for an empty conjunction and
		// disjunction.
		assertTrue(new AndExpression().evaluate(INFO_RECORD));
		assertFalse(new OrExpression().evaluate(INFO_RECORD));
		// Each child prints in parentheses, and the children are joined by "& ".
		assertEquals("(= ERROR)& (refused CASE_SENSITIVE)", and.printExpression());
		// A composite still answers a lookup of the regular expression parameter with a non-null
		// value.
		assertTrue(or.getSearchParameter(GrepExpression.REG_EXPR_PARAM_NAME) != null);
	}
}
