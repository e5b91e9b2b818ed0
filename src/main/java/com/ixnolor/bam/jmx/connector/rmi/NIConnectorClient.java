package com.ixnolor.bam.jmx.connector.rmi;

import com.ixnolor.bam.jmx.connector.AbstractLVServer_Stub;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.jmx.connector.NIStandaloneLVServer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.server.ObjID;
import java.util.Properties;

import sun.rmi.server.UnicastRef;
import sun.rmi.transport.LiveRef;
import sun.rmi.transport.tcp.TCPEndpoint;

/**
 * Reaches a standalone server over NI: the server object, exported under its fixed object id on
 * the host descriptor's host and port, through the NI socket factory with the host descriptor's
 * router string.
 */
public class NIConnectorClient extends AbstractConnectorClient {

	/**
	 * @throws IOException when the server cannot be reached
	 */
	public NIConnectorClient(HostDescriptor hd) throws IOException {
		init(new Properties());
		clientSocketFactory.setRouterString(hd.getRouterString());
		LiveRef ref = new LiveRef(new ObjID(NIStandaloneLVServer.SERVER_ID),
				new TCPEndpoint(hd.getHostName(), Integer.parseInt(hd.getPortNumber())), false);
		mBServer = new AbstractLVServer_Stub(new UnicastRef(ref));
		try {
			// connects now, so that an unreachable server fails here
			mBServer.invoke("getMBeanServerID", new Class[0], new Object[0]);
		} catch (InvocationTargetException e) {
			throw new IOException(e.toString(), e);
		} catch (IllegalAccessException e) {
			throw new IOException(e.toString(), e);
		}
		initConnectorThreads();
	}
}
