/*
 * Stand-in for the logging library's FileLog (outside code, not served): writes records to a
 * file named by its pattern. Every file starts with a header line that names its formatter and
 * its sequence number:
 *   #LOGHEADER formatter=<class name> seq=<n>
 * With a file count above 1 the log rotates: once a file has reached the size limit, the next
 * record starts the next file, "%g" in the pattern (or ".<i>" before the extension) standing for
 * the file's index; the oldest file is overwritten. Closing the log releases its files
 * (ReleaseLogEvent).
 */
package com.sap.tc.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FileLog extends Log {

	public static final String HEADER = "#LOGHEADER ";

	private final String pattern;
	private final int limit;
	private final int cnt;
	private String encoding = "UTF-8";
	private int numberOfLogRecordsWritten;
	private Writer writer;
	private int seq = -1;
	private long length;

	public FileLog(String pattern) {
		this(pattern, Integer.MAX_VALUE, 0, null);
	}

	public FileLog(String pattern, Formatter formatter) {
		this(pattern, Integer.MAX_VALUE, 0, formatter);
	}

	public FileLog(String pattern, int limit, int cnt) {
		this(pattern, limit, cnt, null);
	}

	public FileLog(String pattern, int limit, int cnt, Formatter formatter) {
		super(pattern, formatter);
		this.pattern = pattern;
		this.limit = limit;
		this.cnt = cnt;
	}

	public String getPattern() {
		return pattern;
	}

	public String getParent() {
		return new File(pattern).getParent();
	}

	public int getLimit() {
		return limit;
	}

	public int getCnt() {
		return cnt;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public int getNumberOfLogRecordsWritten() {
		return numberOfLogRecordsWritten;
	}

	/** The file of the given index; the pattern itself for a log of one file. */
	private File getFile(int index) {
		if (cnt <= 1) {
			return new File(pattern);
		}
		if (pattern.contains("%g")) {
			return new File(pattern.replace("%g", String.valueOf(index)));
		}
		String name = new File(pattern).getName();
		int dot = name.lastIndexOf('.');
		String indexed = dot > 0 ? name.substring(0, dot) + "." + index + name.substring(dot) : name + "." + index;
		return new File(getParent(), indexed);
	}

	/** The sequence number of each index's file, -1 where there is none. */
	private int[] getSequenceNumbers() {
		int[] result = new int[Math.max(cnt, 1)];
		for (int i = 0; i < result.length; i++) {
			result[i] = readSequenceNumber(getFile(i));
		}
		return result;
	}

	/** The files of the log that exist, the oldest first. */
	public List getExistingFiles() {
		int[] seqs = getSequenceNumbers();
		Map bySeq = new TreeMap();
		for (int i = 0; i < seqs.length; i++) {
			if (getFile(i).isFile()) {
				bySeq.put(Long.valueOf((long) seqs[i] * seqs.length + i), getFile(i));	// files without a header by index
			}
		}
		return new ArrayList(bySeq.values());
	}

	/** The header of the newest file, or null when it has none. */
	public String getHeader() {
		List files = getExistingFiles();
		return files.isEmpty() ? null : readHeader((File) files.get(files.size() - 1));
	}

	/** The formatter the header names, or null. */
	public Formatter getHeaderFormatter() {
		String className = headerValue(getHeader(), "formatter");
		try {
			return className == null ? null : (Formatter) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			return null;
		} catch (ClassCastException e) {
			return null;
		}
	}

	private static String readHeader(File file) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1));
			try {
				String first = in.readLine();
				return first != null && first.startsWith(HEADER) ? first : null;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static String headerValue(String header, String key) {
		if (header == null) {
			return null;
		}
		String[] parts = header.substring(HEADER.length()).split(" ");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].startsWith(key + "=")) {
				return parts[i].substring(key.length() + 1);
			}
		}
		return null;
	}

	private static int readSequenceNumber(File file) {
		String seq = file.isFile() ? headerValue(readHeader(file), "seq") : null;
		return seq == null ? -1 : Integer.parseInt(seq);
	}

	protected synchronized void writeLine(String line) {
		try {
			if (writer == null) {
				int[] seqs = getSequenceNumbers();
				for (int i = 0; i < seqs.length; i++) {
					seq = Math.max(seq, seqs[i]);
				}
				if (seq < 0) {
					open(0);
				} else {
					File current = getFile(seq % Math.max(cnt, 1));
					length = current.length();
					writer = new OutputStreamWriter(new FileOutputStream(current, true), encoding);
				}
			}
			if (length >= limit) {
				writer.close();
				open(seq + 1);
			}
			String text = line + "\n";
			writer.write(text);
			writer.flush();
			length += text.getBytes(encoding).length;
			numberOfLogRecordsWritten++;
		} catch (IOException e) {
			System.err.println("FileLog " + pattern + ": cannot write: " + e);
		}
	}

	private void open(int newSeq) throws IOException {
		seq = newSeq;
		File file = getFile(seq % Math.max(cnt, 1));
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		writer = new OutputStreamWriter(new FileOutputStream(file, false), encoding);
		String header = HEADER + "formatter=" + getFormatter().getClass().getName() + " seq=" + seq + "\n";
		writer.write(header);
		length = header.getBytes(encoding).length;
	}

	/** Closes the file and releases the log's files (ReleaseLogEvent). */
	public synchronized void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				System.err.println("FileLog " + pattern + ": cannot close: " + e);
			}
			writer = null;
		}
		EventDispatcherFactory.getEventDispatcher().dispatch(new ReleaseLogEvent(this));
	}
}
