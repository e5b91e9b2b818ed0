/*
 * Stand-in for the logging library's LogController (outside code, not served): a named source of
 * records with a severity and the logs its records are written to. Both are inherited from the
 * nearest configured ancestor name ("a.b" inherits from "a", "/a/b" from "/a"); unconfigured, a
 * controller writes WARNING and above to the console. A log added for the first time is announced
 * by a NewLogEvent, one the configuration replaces by a RemoveLogEvent.
 */
package com.sap.tc.logging;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LogController {

	private static final Map SEVERITIES = new HashMap();	// name -> Integer
	private static final Map LOGS = new HashMap();			// name -> List of Log
	private static final Set KNOWN_LOGS = new HashSet();
	private static final Log CONSOLE = new ConsoleLog();
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
	private static long recordCounter;

	private final String name;

	protected LogController(String name) {
		this.name = name;
	}

	/** Sets a name's severity, or its logs: those it had before are removed (RemoveLogEvent). */
	static void configure(String name, Integer severity, List logs) {
		List before;
		synchronized (LogController.class) {
			if (severity != null) {
				SEVERITIES.put(name, severity);
			}
			if (logs == null) {
				return;
			}
			before = (List) LOGS.put(name, new ArrayList());
		}
		for (int i = 0; before != null && i < before.size(); i++) {
			Log removed = (Log) before.get(i);
			synchronized (LogController.class) {
				KNOWN_LOGS.remove(removed);
			}
			EventDispatcherFactory.getEventDispatcher().dispatch(new RemoveLogEvent(removed));
		}
		for (int i = 0; i < logs.size(); i++) {
			addLog(name, (Log) logs.get(i));
		}
	}

	public void addLog(Log log) {
		addLog(name, log);
	}

	private static void addLog(String name, Log log) {
		boolean isNew;
		synchronized (LogController.class) {
			List logs = (List) LOGS.get(name);
			if (logs == null) {
				logs = new ArrayList();
				LOGS.put(name, logs);
			}
			logs.add(log);
			isNew = KNOWN_LOGS.add(log);
		}
		if (isNew) {
			EventDispatcherFactory.getEventDispatcher().dispatch(new NewLogEvent(log));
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
		String id;
		Object[] logs;
		synchronized (LogController.class) {
			id = RUN + "." + (++recordCounter);
			List own = (List) inherited(LOGS, name);
			logs = own == null || own.isEmpty() ? new Object[] { CONSOLE } : own.toArray();
		}
		LogRecord record = new LogRecord(new Date(), severity, name, Thread.currentThread().getName(), id, message);
		for (int i = 0; i < logs.length; i++) {
			((Log) logs[i]).write(record);
		}
	}
}
