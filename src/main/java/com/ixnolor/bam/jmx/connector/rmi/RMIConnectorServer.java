package com.ixnolor.bam.jmx.connector.rmi;

import java.lang.reflect.InvocationTargetException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote side of a log viewer server: calls of the MBeanServer methods, by name, parameter
 * types and arguments, and "getMBeanServerID".
 */
public interface RMIConnectorServer extends Remote {

	Object invoke(String methodName, Class[] parameterTypes, Object[] values)
			throws RemoteException, InvocationTargetException, IllegalAccessException;
}
