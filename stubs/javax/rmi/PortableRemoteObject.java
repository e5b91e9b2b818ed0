/*
 * Stand-in for javax.rmi.PortableRemoteObject (outside code: the served CORBA artifacts export over
 * IIOP, which an RMI registry refuses): exports over JRMP and narrows by a type check.
 */
package javax.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class PortableRemoteObject {

	public static void exportObject(Remote object) throws RemoteException {
		UnicastRemoteObject.exportObject(object, 0);
	}

	public static Object narrow(Object object, Class type) throws ClassCastException {
		return type.cast(object);
	}
}
