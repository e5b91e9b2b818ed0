package com.ixnolor.bam.jmxadapter.util;

import javax.management.ObjectName;

/**
 * Helps building the object names of log MBeans.
 */
public class JMXMBeanHelper {

	/**
	 * A log name as the value of an object name key: quoted, so that characters such as ':', ','
	 * or '=' of a file path are allowed.
	 */
	public static String validateObjectName(String aName) {
		return ObjectName.quote(aName);
	}
}
