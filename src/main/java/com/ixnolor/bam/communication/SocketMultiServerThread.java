package com.ixnolor.bam.communication;

import com.ixnolor.bam.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Talks the LogviewerProtocol with one peer of the registration socket: the greeting first, then
 * the reply to each line the peer sends. The peer reads the reply to its registration line to the
 * end of the stream, so the connection is closed once that reply is sent.
 */
public class SocketMultiServerThread extends Thread {

	private static final Logger LOG = new Logger(SocketMultiServerThread.class);

	private final Socket mSocket;
	private final SocketLogRegistrationDispatcher mDispatcher;

	public SocketMultiServerThread(Socket aSocket, SocketLogRegistrationDispatcher aDispatcher) {
		super("SocketMultiServerThread");
		mSocket = aSocket;
		mDispatcher = aDispatcher;
	}

	public void run() {
		try {
			PrintWriter out = new PrintWriter(mSocket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
			LogviewerProtocol protocol = new LogviewerProtocol(mDispatcher);
			String reply = protocol.processInput(null);
			out.println(reply);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				boolean registration = reply.startsWith("ready for registration");
				reply = protocol.processInput(line);
				out.println(reply);
				if (registration) {
					break;
				}
			}
		} catch (IOException e) {
			LOG.logWarning("Registration connection failed: " + e);
		} finally {
			try {
				mSocket.close();
			} catch (IOException e) {
				LOG.logWarning("Registration connection failed: " + e);
			}
		}
	}
}
