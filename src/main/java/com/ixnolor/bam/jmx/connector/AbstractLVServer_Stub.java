package com.ixnolor.bam.jmx.connector;

import com.ixnolor.bam.jmx.connector.rmi.RMIConnectorServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * The stub of the servers (AbstractLVServer and its subclasses), in the form the RMI compiler
 * generated: each call goes through the remote reference, the method named by its hash. The
 * export under a fixed object id (NIStandaloneLVServer) needs it; other exports, and the RMI
 * registry, use it too, as they find it by the name of the class that implements the remote
 * interface.
 */
public final class AbstractLVServer_Stub extends RemoteStub implements RMIConnectorServer {

	private static final long serialVersionUID = 2;

	private static final Method INVOKE;
	/** The method hash of RMIConnectorServer.invoke, as the RMI compiler computes it. */
	private static final long INVOKE_HASH = -1660758416171830631L;

	static {
		try {
			INVOKE = RMIConnectorServer.class.getMethod("invoke", new Class[] { String.class, Class[].class, Object[].class });
		} catch (NoSuchMethodException e) {
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	public AbstractLVServer_Stub(RemoteRef ref) {
		super(ref);
	}

	public Object invoke(String methodName, Class[] parameterTypes, Object[] values)
			throws RemoteException, InvocationTargetException, IllegalAccessException {
		try {
			return ref.invoke(this, INVOKE, new Object[] { methodName, parameterTypes, values }, INVOKE_HASH);
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (InvocationTargetException e) {
			throw e;
		} catch (IllegalAccessException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
