/*
 * Stand-in for the NI library's NiHandle (outside code, not served): a connection along an NI
 * route, "/H/<host>/S/<port>" of each hop. Here every hop lies on a network without NI routers,
 * so the handle connects with a plain socket to the last hop, the target.
 */
package com.sap.ni;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NiHandle {

	private final Socket socket;

	/**
	 * @param timeout	seconds to wait for the connection
	 */
	public NiHandle(String route, int timeout, int talkMode) throws NiException {
		int target = route.lastIndexOf("/H/");
		int service = route.indexOf("/S/", target);
		if (target < 0 || service < 0) {
			throw new NiException("Invalid NI route: " + route, null);
		}
		String host = route.substring(target + 3, service);
		try {
			int port = Integer.parseInt(route.substring(service + 3));
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeout * 1000);
		} catch (NumberFormatException e) {
			throw new NiException("Cannot connect along " + route + ": " + e, e);
		} catch (IOException e) {
			throw new NiException("Cannot connect along " + route + ": " + e, e);
		}
	}

	public Socket getSocket() {
		return socket;
	}
}
