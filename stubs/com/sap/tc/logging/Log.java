/*
 * Stand-in for the logging library's Log (outside code, not served): a destination that the
 * records of locations and categories are written to, through its formatter, when their
 * severity reaches the log's own.
 */
package com.sap.tc.logging;

public abstract class Log {

	private final String name;
	private String description;
	private Formatter formatter;
	private int effectiveSeverity = Severity.ALL;

	protected Log(String name, Formatter formatter) {
		this.name = name;
		this.formatter = formatter;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Formatter getFormatter() {
		return formatter;
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
	}

	public int getEffectiveSeverity() {
		return effectiveSeverity;
	}

	public void setEffectiveSeverity(int severity) {
		effectiveSeverity = severity;
	}

	void write(LogRecord record) {
		if (record.getSeverity() >= effectiveSeverity) {
			writeLine(formatter.format(record));
		}
	}

	protected abstract void writeLine(String line);
}
