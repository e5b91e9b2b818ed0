package com.ixnolor.bam.jmx.connector.rmi;

import com.ixnolor.bam.jmx.connector.StandaloneLVServer;

/**
 * The server of "Local Logs", in the client's own JVM: a standalone server that is neither
 * exported nor bound, and whose log directory accepts files from any folder.
 */
public class IntegratedLVServer extends StandaloneLVServer {
}
