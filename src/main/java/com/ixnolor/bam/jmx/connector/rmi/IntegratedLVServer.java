package com.ixnolor.bam.jmx.connector.rmi;

import com.ixnolor.bam.jmx.connector.StandaloneLVServer;
import com.ixnolor.bam.util.BAMConfigurationHandler;

import java.util.Properties;

/**
 * The server of "Local Logs", in the client's own JVM: a standalone server that is neither
 * exported nor bound, and whose log directory accepts files from any folder. It is set up with
 * the client's properties (handlers, log directory file).
 */
public class IntegratedLVServer extends StandaloneLVServer {

	public IntegratedLVServer() {
		Properties properties = BAMConfigurationHandler.getLogviewerProperties();
		init(properties != null ? properties : new Properties());
	}
}
