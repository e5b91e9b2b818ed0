/*
 * Stand-in for the logging library's LogController (outside code, not served): a named source of
 * messages with a severity and the streams its messages go to. Both are inherited from the
 * nearest configured ancestor name ("a.b" inherits from "a", "/a/b" from "/a"); unconfigured,
 * a controller writes WARNING and above to the standard error stream.
 */
package com.sap.tc.logging;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LogController {

	private static final Map SEVERITIES = new HashMap();	// name -> Integer
	private static final Map DESTINATIONS = new HashMap();	// name -> List of PrintStream

	private final String name;

	protected LogController(String name) {
		this.name = name;
	}

	static synchronized void configure(String name, Integer severity, List destinations) {
		if (severity != null) {
			SEVERITIES.put(name, severity);
		}
		if (destinations != null) {
			DESTINATIONS.put(name, destinations);
		}
	}

	private static synchronized Object inherited(Map settings, String name) {
		String current = name;
		while (true) {
			if (settings.containsKey(current)) {
				return settings.get(current);
			}
			int cut = Math.max(current.lastIndexOf('.'), current.lastIndexOf('/'));
			if (cut <= 0) {
				return null;
			}
			current = current.substring(0, cut);
		}
	}

	private int getEffectiveSeverity() {
		Integer severity = (Integer) inherited(SEVERITIES, name);
		return severity == null ? Severity.WARNING : severity.intValue();
	}

	private boolean beLogged(int severity) {
		return severity >= getEffectiveSeverity();
	}

	public boolean beDebug() { return beLogged(Severity.DEBUG); }
	public boolean beInfo() { return beLogged(Severity.INFO); }
	public boolean beWarning() { return beLogged(Severity.WARNING); }
	public boolean beError() { return beLogged(Severity.ERROR); }
	public boolean beFatal() { return beLogged(Severity.FATAL); }

	public void debugT(String message) { log(Severity.DEBUG, message); }
	public void infoT(String message) { log(Severity.INFO, message); }
	public void warningT(String message) { log(Severity.WARNING, message); }
	public void errorT(String message) { log(Severity.ERROR, message); }
	public void fatalT(String message) { log(Severity.FATAL, message); }

	private void log(int severity, String message) {
		if (!beLogged(severity)) {
			return;
		}
		List destinations = (List) inherited(DESTINATIONS, name);
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " "
				+ Severity.toString(severity) + " " + name + ": " + message;
		if (destinations == null) {
			System.err.println(line);
			return;
		}
		for (int i = 0; i < destinations.size(); i++) {
			PrintStream out = (PrintStream) destinations.get(i);
			synchronized (out) {
				out.println(line);
				out.flush();
			}
		}
	}
}
