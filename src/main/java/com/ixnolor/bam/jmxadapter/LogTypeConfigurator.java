package com.ixnolor.bam.jmxadapter;

import com.ixnolor.bam.communication.SocketLogRegistrationDispatcher;

import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;

/**
 * Configures the log types of a server: the handlers the properties name, which register the
 * logs of their formats as MBeans.
 */
public interface LogTypeConfigurator {

	/**
	 * Hands the logs registered over the registration socket to the configured handlers.
	 */
	SocketLogRegistrationDispatcher socketLogRegistrationDispatcher = new SocketLogRegistrationDispatcher();

	/**
	 * @return the meta data of the readers the handlers provide
	 */
	Set configure(Properties props, MBeanServer mbeanServer, Properties propertiesFromJ2EE);

	Set getHandlers();

	void registerASCIILogs(Properties propertiesFromJ2EE);
}
