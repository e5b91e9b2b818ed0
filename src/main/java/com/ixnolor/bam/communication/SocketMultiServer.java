package com.ixnolor.bam.communication;

import com.ixnolor.bam.jmxadapter.LogTypeConfigurator;
import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.util.Logger;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * This class allows to open a socket for the registration of logs at the log
 * viewer service. It uses the log registration dispatcher of the service to
 * pass on the created new log events and returns the result of the registration
 * process to the communication partner.
 * 
 * @see com.ixnolor.bam.communication.SocketLogRegistrationDispatcher
 * @see com.ixnolor.bam.communication.SocketMultiServerThread
 */
public class SocketMultiServer extends Thread {

	private static Logger LOG = new Logger(SocketMultiServer.class);

	private ServerSocket serverSocket;
	private int port = -1;
	private SocketLogRegistrationDispatcher socketLogRegistrationDispatcher = LogTypeConfigurator.socketLogRegistrationDispatcher;

	public SocketMultiServer(int port) throws BAMAppException {
		super();

		if (socketLogRegistrationDispatcher == null) {
			LOG
					.logError("The socket registration dispatcher is not initialized correctly (socketLogRegistrationDispatcher was set to null)");
			throw new BAMAppException(LOG.getLocation(),
					"The socket log registration dispatcher is not configured correctly");
		}

		this.port = port;
	}

	public void run() {
		ServerSocket serverSocket = null;
		try {
			if (port > 0) {
				serverSocket = new ServerSocket(port);
				LOG.logInfo("Opening registration server socket on port: "
						+ port);

				boolean listening = true;

				while (listening) {

					new SocketMultiServerThread(serverSocket.accept(),
							socketLogRegistrationDispatcher).start();

				}
			}
		} catch (IOException e) {
			LOG.logWarning("A problem occured ["+e.getMessage()+ "] opening the registration server socket on port "
					+ port);
		} finally {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					LOG.logWarning("A problem occured ["+e.getMessage()+ "] closing the registration server socket on port "
							+ port);
				}
			}
		}
	}

}
