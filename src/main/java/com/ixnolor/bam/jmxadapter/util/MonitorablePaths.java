package com.ixnolor.bam.jmxadapter.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The folders whose files a standalone server may monitor: the property MonitorablePaths, the
 * folders separated by the PathSeparator property (default: the platform's path separator).
 */
public class MonitorablePaths {

	public static final String MONITORABLE_PATHS_PROPERTYNAME = "MonitorablePaths";

	private final List mPaths = new ArrayList();

	public MonitorablePaths(Properties propertiesFromJ2EE) {
		String paths = propertiesFromJ2EE.getProperty(MONITORABLE_PATHS_PROPERTYNAME);
		if (paths == null) {
			return;
		}
		String separator = propertiesFromJ2EE.getProperty(LogFilesFromProperties.PATHSEPARATOR_PROPERTYNAME,
				File.pathSeparator);
		for (StringTokenizer tok = new StringTokenizer(paths, separator); tok.hasMoreTokens();) {
			mPaths.add(canonical(new File(tok.nextToken().trim())));
		}
	}

	private static String canonical(File aFile) {
		try {
			return aFile.getCanonicalPath();
		} catch (IOException e) {
			return aFile.getAbsolutePath();
		}
	}

	/**
	 * Whether a file or folder is one of the paths or lies below one.
	 */
	public boolean contains(File aFile) {
		String path = canonical(aFile);
		for (int i = 0; i < mPaths.size(); i++) {
			String monitorable = (String) mPaths.get(i);
			if (path.equals(monitorable) || path.startsWith(monitorable.endsWith(File.separator)
					? monitorable : monitorable + File.separator)) {
				return true;
			}
		}
		return false;
	}

	public List getMonitorablePaths() {
		return Collections.unmodifiableList(mPaths);
	}

	public String toString() {
		return mPaths.toString();
	}
}
