/*
 * Registers log files with a remote log viewer over a plain-text socket protocol and prints what
 * the server returns. For each file, registerLog opens a new connection and waits for a READY
 * greeting. It then sends "register", waits for "ready for registration", sends the absolute path
 * joined to the reader name with '#', and parses the rest of the stream as Properties.
 * readFromInputStream supplies each server reply, and main builds one client from the command line
 * and calls registerLog once per file.
 */
package com.ixnolor.bam.communication;

import com.sap.tc.logging.Location;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.LogTypeEnumeration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class LogviewerSocketClient {
	
	/**
	 * The target and reader name are fixed per instance, and each registerLog call reuses them for
	 * a fresh socket.
	 */
	private int port = -1;
	private String reader = null;
	private String host = null;
	
	public LogviewerSocketClient(String host, int port, String reader) {
		this.port = port;
		this.reader = reader;
		this.host = host;
	}

	public String registerLog(File file) {
        Socket socket = null;
        PrintWriter out = null;
        InputStream inpStream = null;
        String fromServer = null;
        
        try {
            socket = new Socket(host, port);
            out = new PrintWriter(socket.getOutputStream(), true);
            inpStream =socket.getInputStream();
            
            // Both handshake checks use startsWith because readFromInputStream returns whatever
            // bytes were available, which may include a line terminator.
            if((fromServer = readFromInputStream(inpStream)) != null && fromServer.startsWith("READY")) {
                out.println("register");
                if ((fromServer = readFromInputStream(inpStream)) != null && fromServer.startsWith("ready for registration")) {
                    out.println(file.getAbsolutePath()+"#"+reader);
                    Properties responseProps = new Properties();
                    // Properties.load reads until end of stream, so this returns only once the
                    // server closes its side. A reply with status=failed and reason=x becomes
                    // "ERROR\r\nstatus=failed\r\nreason=x\r\n", with the keys in enumeration
                    // order.
                    responseProps.load(inpStream);
                    String status = responseProps.getProperty("status");
                    // A response without a status key makes this call throw, and the generic catch
                    // below wraps that in BAMRuntimeException.
                    if (!status.equalsIgnoreCase("successful")){
                        fromServer = "ERROR\r\n";
                        Enumeration e = responseProps.keys();
                        while (e.hasMoreElements()) {
                            String k = (String)e.nextElement();
                            fromServer = fromServer+k+"="+responseProps.getProperty(k)+"\r\n";
                        }
                    } else {
                        fromServer = responseProps.getProperty("objectname"); 
                    }
                } else {
                    // An unexpected handshake reply does not throw; the method returns that reply
                    // text (or null) to the caller.
                    System.err.println(file.toString()+"Wrong Response from Server:" + fromServer);
                }
            } else {
                System.err.println(file.toString()+"Wrong Response from Server:" + fromServer);
            }            
        } catch (UnknownHostException e) {
            System.err.println("Cannot find host '"+host+"'");
            throw new BAMRuntimeException(Location.getLocation(LogviewerSocketClient.class), e);
        } catch (IOException e) {
            System.err.println("registerLog: Couldn't get I/O for the connection to localhost. Exiting!\n "+e);
            throw new BAMRuntimeException(Location.getLocation(LogviewerSocketClient.class), e);
        } catch (Exception e) {
            System.err.println(e.getMessage());
            e.printStackTrace();
            throw new BAMRuntimeException(Location.getLocation(LogviewerSocketClient.class), e);
        } finally { //close all streams in order to free the resources
        	try {
				if (out != null) out.close();
				if (inpStream != null) inpStream.close();
				if (socket != null) socket.close();
			} catch (IOException e) {
				System.err.println(e.getMessage());
			}
        }
        return fromServer;
	}
	
	/**
	 * Returns the bytes available at the moment data first arrives, decoded with the platform
	 * default charset. It does not look for line ends, so one call may hold part of a message or
	 * more than one.
	 */
	public String readFromInputStream(InputStream inp) {
		try {
			// busy-wait until the server has sent something
			while (inp.available()==0) {
				
			}
			int size = inp.available();
			byte[] b = new byte[size];
			inp.read(b,0, size);
			return new String(b);
		} catch (IOException e) {
			throw new BAMRuntimeException(Location.getLocation(LogviewerSocketClient.class), e);
		}
	}

	public static void main(String[] args) throws IOException{
		String usage = "Usage: LogviewerSocketClient hostname port reader filename(s)\nport: 0-999999 [5465]\nreader: ASCIILog TraceLog"
            +LogTypeEnumeration.SAPJLOG.toString()+ LogTypeEnumeration.SAT_TRACE.toString() + LogTypeEnumeration.SQL_TRACE.toString() + " or the class name of the formatter";
        // This port is used when args[1] is not a number: the usage text is printed and
        // registration still goes ahead.
        int port = 5465;
        
        // At least four arguments are needed: host, port, reader and one or more files.
        if (args != null && args.length>3) {
        	try {
                port = Integer.parseInt(args[1]);               
                
            } catch (NumberFormatException e) {
            	System.err.println(usage);
                System.err.println("Port must be positive port number (default is 5465)!");
            }
	        String host = args[0];
	        String reader = args[2];
	        List fileList = new ArrayList();

            for (int ii=3; ii<args.length;ii++) {
                fileList.add(new File(args[ii]));       
            }
            
	        LogviewerSocketClient client = new LogviewerSocketClient(host, port, reader);
	        
	        Iterator ifile = fileList.iterator();
	        // A failing registration throws BAMRuntimeException out of main, so the files after it
	        // are not registered.
	        while (ifile.hasNext()) {
	        	System.out.println(client.registerLog((File)ifile.next()));
            }

        } else {
        	System.err.println(usage);
        }
	}

}
