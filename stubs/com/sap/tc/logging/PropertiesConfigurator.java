/*
 * Stand-in for the logging library's PropertiesConfigurator (outside code, not served): applies
 * logging properties to the locations and categories. Two keys per controller name:
 *   <name>.severity = ALL | DEBUG | INFO | WARNING | ERROR | FATAL | NONE
 *   <name>.logs     = comma-separated logs: "console" (standard error) or the path of a file
 *                     log written in the trace format
 * A name configures itself and every name below it. Other keys are left alone.
 */
package com.sap.tc.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class PropertiesConfigurator {

	private static final String SEVERITY = ".severity";
	private static final String LOGS = ".logs";

	private Properties properties;
	private File file;

	public PropertiesConfigurator(Properties properties) {
		this.properties = properties;
	}

	public PropertiesConfigurator(Properties properties, ClassLoader loader) {
		this(properties);
	}

	public PropertiesConfigurator(File file, ClassLoader loader) {
		this.file = file;
	}

	public void initConfigure() {
		configure();
	}

	/**
	 * Applies the properties; a properties file that does not exist leaves the defaults.
	 */
	public void configure() {
		Properties props = properties;
		if (props == null) {
			props = new Properties();
			if (!file.isFile()) {
				return;
			}
			try {
				InputStream in = new FileInputStream(file);
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalArgumentException("Cannot read logging properties " + file + ": " + e);
			}
		}
		for (Iterator i = props.stringPropertyNames().iterator(); i.hasNext();) {
			String key = (String) i.next();
			String value = props.getProperty(key).trim();
			if (key.endsWith(SEVERITY)) {
				String name = key.substring(0, key.length() - SEVERITY.length());
				LogController.configure(name, Integer.valueOf(Severity.parse(value.toUpperCase())), null);
			} else if (key.endsWith(LOGS)) {
				String name = key.substring(0, key.length() - LOGS.length());
				LogController.configure(name, null, destinations(value));
			}
		}
	}

	private static List destinations(String value) {
		List result = new ArrayList();
		String[] names = value.split(",");
		for (int i = 0; i < names.length; i++) {
			String name = names[i].trim();
			if (name.equals("console")) {
				result.add(new ConsoleLog());
			} else if (name.length() > 0) {
				result.add(new FileLog(name, new TraceFormatter()));
			}
		}
		return result;
	}
}
