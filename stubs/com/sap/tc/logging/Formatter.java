/*
 * Stand-in for the logging library's Formatter (outside code, not served): turns a record into
 * one line of a log file and parses such a line back.
 */
package com.sap.tc.logging;

import java.util.ArrayList;
import java.util.List;

public abstract class Formatter {

	public abstract FormatterType getFormatterType();

	/** Whether readers can parse the files this formatter writes. */
	public boolean isParsable() {
		return true;
	}

	/** One line, without line break. */
	public abstract String format(LogRecord record);

	/** The record of a line, or null when the line is no record of this format. */
	public abstract LogRecord parse(String line);

	/** Escapes the characters that would end a field or the line. */
	protected static String escape(String text, char separator) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				result.append("\\n");
			} else if (c == '\r') {
				result.append("\\r");
			} else if (c == '\\' || c == separator) {
				result.append('\\').append(c);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/** A text escaped with escape, unescaped. */
	protected static String unescape(String text) {
		return split(text, '\n')[0];
	}

	/** Splits a line escaped with escape into its fields, unescaped. */
	protected static String[] split(String line, char separator) {
		List fields = new ArrayList();
		StringBuilder field = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\' && i + 1 < line.length()) {
				char next = line.charAt(++i);
				field.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			} else if (c == separator) {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(c);
			}
		}
		fields.add(field.toString());
		return (String[]) fields.toArray(new String[0]);
	}
}
