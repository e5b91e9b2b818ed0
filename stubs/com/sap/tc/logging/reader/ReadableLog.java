/*
 * Stand-in for the logging library's ReadableLog (outside code, not served): reads the records of
 * a file log, or of a file named, across its rotated files, the oldest file first. It parses the
 * lines with its formatter: the one set, else the file log's, else the one the file header names.
 * A line that is no record continues the message of the record before it; one without a record
 * before it is a record of its own, with no time and severity ALL. The reader keeps the position
 * of the record it returned last; next and previous reads go on from there, and from an end
 * while it has none.
 */
package com.sap.tc.logging.reader;

import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Formatter;
import com.sap.tc.logging.LogRecord;
import com.sap.tc.logging.Severity;
import com.sap.tc.logging.interfaces.IFileLog;
import com.sap.tc.logging.interfaces.ILog;
import com.sap.tc.logging.interfaces.ILoggingResultSet;
import com.sap.tc.logging.interfaces.IObjectInfo;
import com.sap.tc.logging.interfaces.IReadableLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ReadableLog implements IReadableLog, IFileLog, ILog, IObjectInfo {

	private static final int NO_POSITION = Integer.MIN_VALUE;

	private final FileLog fileLog;
	private final boolean writtenLog;
	private Formatter formatter;
	private int position = NO_POSITION;
	private boolean closed;
	private List records;		// of the files as they were at signature
	private String signature;

	public ReadableLog(String fileName) {
		this(new FileLog(fileName), false);
	}

	private ReadableLog(FileLog fileLog, boolean writtenLog) {
		this.fileLog = fileLog;
		this.writtenLog = writtenLog;
	}

	public static IReadableLog createReadableLog(FileLog fileLog) {
		return new ReadableLog(fileLog, true);
	}

	public IReadableLog createReadableLog() {
		ReadableLog copy = new ReadableLog(fileLog, writtenLog);
		copy.formatter = formatter;
		return copy;
	}

	public String getName() {
		return fileLog.getName();
	}

	public Formatter getFormatter() {
		if (formatter != null) {
			return formatter;
		}
		return fileLog.getFormatter() != null ? fileLog.getFormatter() : fileLog.getHeaderFormatter();
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		signature = null;
	}

	public String getHeader() {
		return fileLog.getHeader();
	}

	public int getEffectiveSeverity() {
		return fileLog.getEffectiveSeverity();
	}

	public void setEffectiveSeverity(int severity) {
		fileLog.setEffectiveSeverity(severity);
	}

	public String getEncoding() {
		return fileLog.getEncoding();
	}

	public void setEncoding(String encoding) {
		fileLog.setEncoding(encoding);
		signature = null;
	}

	public int getNumberOfLogRecordsWritten() {
		return fileLog.getNumberOfLogRecordsWritten();
	}

	public boolean areLoggingAttributesEditable() {
		return writtenLog;
	}

	public void close() {
		closed = true;
		records = null;
		signature = null;
	}

	public String getPattern() {
		return fileLog.getPattern();
	}

	public String getParent() {
		return fileLog.getParent();
	}

	public int getLimit() {
		return fileLog.getLimit();
	}

	public int getCnt() {
		return fileLog.getCnt();
	}

	public String getFileName() {
		File newest = newestFile();
		return newest == null ? fileLog.getPattern() : newest.getPath();
	}

	public long getFileLength() throws IOException {
		File newest = newestFile();
		if (newest == null) {
			throw new FileNotFoundException(fileLog.getPattern());
		}
		return newest.length();
	}

	public long getLastModified() throws IOException {
		File newest = newestFile();
		if (newest == null) {
			throw new FileNotFoundException(fileLog.getPattern());
		}
		return newest.lastModified();
	}

	private File newestFile() {
		List files = fileLog.getExistingFiles();
		return files.isEmpty() ? null : (File) files.get(files.size() - 1);
	}

	/** The records of all files, parsed again when a file has changed. */
	private List records() throws IOException {
		if (closed) {
			throw new IOException("The log " + getName() + " is closed");
		}
		List files = fileLog.getExistingFiles();
		if (files.isEmpty()) {
			throw new FileNotFoundException(fileLog.getPattern());
		}
		StringBuilder current = new StringBuilder();
		for (int i = 0; i < files.size(); i++) {
			File file = (File) files.get(i);
			current.append(file.getPath()).append(':').append(file.length()).append(':').append(file.lastModified()).append(';');
		}
		if (current.toString().equals(signature)) {
			return records;
		}
		Formatter parser = getFormatter();
		List result = new ArrayList();
		for (int i = 0; i < files.size(); i++) {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream((File) files.get(i)), fileLog.getEncoding()));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.startsWith(FileLog.HEADER) || line.isEmpty()) {
						continue;
					}
					LogRecord record = parser == null ? null : parser.parse(line);
					if (record == null && !result.isEmpty()) {
						LogRecord before = (LogRecord) result.remove(result.size() - 1);
						record = new LogRecord(before.getTime(), before.getSeverity(), before.getSourceName(),
								before.getThreadName(), before.getId(), before.getMsgClear() + "\n" + line);
					} else if (record == null) {
						record = new LogRecord(null, Severity.ALL, "", "", "", line);
					}
					result.add(record);
				}
			} finally {
				in.close();
			}
		}
		if (records != null && position >= 0 && position < records.size()) {
			// Rotation may have dropped the oldest records: the position follows its record (at
			// most as far back as were dropped), or goes before the oldest where it is gone.
			LogRecord last = (LogRecord) records.get(position);
			int found = Math.min(position, result.size() - 1);
			while (found >= 0 && !(((LogRecord) result.get(found)).getId().equals(last.getId())
					&& Objects.equals(((LogRecord) result.get(found)).getTime(), last.getTime()))) {
				found--;
			}
			position = found;
		}
		records = result;
		signature = current.toString();
		return records;
	}

	/**
	 * Reads up to count records from start on in the direction (+1 or -1) that match the strings
	 * (all records for null), and keeps the position of the last.
	 */
	private ILoggingResultSet read(int start, int direction, int count, String[] strings, boolean ignoreCase)
			throws FileNotFoundException {
		List result = new ArrayList();
		try {
			List all = records();
			if (start == NO_POSITION) {
				start = direction > 0 ? 0 : all.size() - 1;
			}
			for (int i = start; i >= 0 && i < all.size() && result.size() < count; i += direction) {
				LogRecord record = (LogRecord) all.get(i);
				if (strings == null || matches(record, strings, ignoreCase)) {
					result.add(record);
					position = i;
				}
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			return new ResultSet(result, e);
		}
		return new ResultSet(result, null);
	}

	private static boolean matches(LogRecord record, String[] strings, boolean ignoreCase) {
		String text = Severity.toString(record.getSeverity()) + " " + record.getSourceName() + " "
				+ record.getThreadName() + " " + record.getId() + " " + record.getMsgClear();
		for (int i = 0; i < strings.length; i++) {
			if (ignoreCase ? text.toLowerCase().contains(strings[i].toLowerCase()) : text.contains(strings[i])) {
				return true;
			}
		}
		return false;
	}

	private int next() {
		return position == NO_POSITION ? NO_POSITION : position + 1;
	}

	private int previous() {
		return position == NO_POSITION ? NO_POSITION : position - 1;
	}

	public ILoggingResultSet readOldestMsgRecords(int count) throws IOException {
		return read(NO_POSITION, +1, count, null, false);
	}

	public ILoggingResultSet readLatestMsgRecords(int count) throws IOException {
		return read(NO_POSITION, -1, count, null, false);
	}

	public ILoggingResultSet readNextMsgRecords(int count) throws IOException {
		return read(next(), +1, count, null, false);
	}

	public ILoggingResultSet readPrevMsgRecords(int count) throws IOException {
		return read(previous(), -1, count, null, false);
	}

	public ILoggingResultSet getNextMatch(String[] strings, boolean ignoreCase) throws IOException {
		return read(next(), +1, 1, strings, ignoreCase);
	}

	public ILoggingResultSet getPreviousMatch(String[] strings, boolean ignoreCase) throws IOException {
		return read(previous(), -1, 1, strings, ignoreCase);
	}

	/** The previous record that contains one of the strings, in any case. */
	public ILoggingResultSet getPreviousMatch(String[] strings) throws IOException {
		return getPreviousMatch(strings, true);
	}

	private static class ResultSet implements ILoggingResultSet {

		private final List results;
		private final Exception exception;

		ResultSet(List results, Exception exception) {
			this.results = Collections.unmodifiableList(results);
			this.exception = exception;
		}

		public boolean isValid() {
			return exception == null;
		}

		public Exception getException() {
			return exception;
		}

		public int getSize() {
			return results.size();
		}

		public List getResults() {
			return results;
		}
	}
}
