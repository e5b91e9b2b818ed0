package com.ixnolor.bam.jmxadapter.sapjlog;

import com.sap.tc.logging.LogEventListener;

import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;

/**
 * A handler of the logs of one format: it receives the events of logs created, released and
 * removed, and registers the logs as MBeans.
 */
public interface LogListener extends LogEventListener {

	/**
	 * @return the meta data of the reader of the handler's format
	 */
	Set configure(Properties props, MBeanServer theMBeanServer, Properties thePropertiesFromJ2EE);
}
