package com.ixnolor.bam.jmx.connector;

import java.lang.reflect.InvocationHandler;

/**
 * Carries the calls of an LVMBeanServer proxy to a log viewer server.
 */
public interface ConnectorClient extends InvocationHandler {
}
