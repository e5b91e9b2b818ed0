/*
 * Passes each reflective invoke, given as a method name, parameter types and values, unchanged to
 * the wrapped RMIConnectorServer and returns its result. Any exception it throws reaches the
 * caller untouched.
 */
package com.ixnolor.bam.j2ee.services.logviewer;

import com.ixnolor.bam.jmx.connector.rmi.RMIConnectorServer;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

/**
 * Hands the calls of administration tools on to the server node.
 */
public class LogViewerManagementImpl implements LogViewerManagement {

	private final RMIConnectorServer mServer;

	public LogViewerManagementImpl(RMIConnectorServer aServer) {
		mServer = aServer;
	}

	public Object invoke(String methodName, Class[] parameterTypes, Object[] values)
			throws RemoteException, InvocationTargetException, IllegalAccessException {
		return mServer.invoke(methodName, parameterTypes, values);
	}
}
