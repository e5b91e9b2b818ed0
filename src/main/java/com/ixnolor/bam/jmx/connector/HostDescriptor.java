/*
 * Holds the settings for connecting to one remote host and builds a "host:port" URL from them at
 * construction. Equality and hashing use only that URL. Two descriptors with the same host and
 * port but a different protocol, user or application therefore compare equal and collide as keys
 * in a hashed map. The connected flag and the error message are mutable status that callers update
 * after a connection attempt.
 */
package com.ixnolor.bam.jmx.connector;

import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;

/**
 * This class contains the information needed to connect to a host.
 * 
 *  
 */
public class HostDescriptor
{

    private static final Logger mLogger = new Logger(HostDescriptor.class);

    private String mApplicationName;

    private String mConnectionURL;

    private ConnectionProtocol protocol;

    private boolean connect;

    private boolean connected;

    /**
     * Starts as the empty string rather than null.
     */
    private String mConnectionErrorMessage = "";
    
    private String user;
    
    private String password;
    
    private String routerString;

    String mHostName;

    String mPortNumber;

    /**
     * Creates a new HostDescriptor instance. <br/>
     * NOTE: The port number is tested to be a valid integer, but it is kept
     * as a String.
     * @param aHostName
     * @param aPortNumber
     * @param aConnect
     * @param anApplicationName
     */
    public HostDescriptor(String aHostName, String aPortNumber, 
            ConnectionProtocol aProtocol, boolean aConnect, String aRouterString, String anUser,
            String aPassword, String anApplicationName)
    {
      /* check the X in localhost:X for validity */
      try
      {
        // The parsed value is only checked, then discarded. A port such as "5x", or a null port,
        // ends construction with a BAMRuntimeException naming the application.
        Integer.parseInt(aPortNumber);
      } catch (NumberFormatException nfe)
      {
        mLogger.logException(nfe);
        throw new BAMRuntimeException(mLogger.getLocation(), "FAILED_TO_PARSE_PORT_NUMBER", new Object[]{anApplicationName}, nfe);
      }
        // Host "node1" and port "50004" give the URL "node1:50004", which alone decides equality.
        StringBuffer connectionURL = new StringBuffer();
        connectionURL.append(aHostName);
        connectionURL.append(":");
        connectionURL.append(aPortNumber);
        
        mConnectionURL = connectionURL.toString();
        mHostName=aHostName;
        mPortNumber=aPortNumber;
        protocol = aProtocol;
        connect = aConnect;
        routerString = aRouterString;
        mApplicationName=anApplicationName;
        user=anUser;
        password=aPassword;
    }

    
    
    
    /**
     * Returns the server URL.
     */
    public String getConnectionURL()
    {
        return mConnectionURL;
    }
    
    public boolean getConnect()
    {
        return connect;
    }
    
    /**
     * Returns the application name.
     */
    public String getApplicationName()
    {
        return mApplicationName;
    }

    public String getHostName()
    {
        return mHostName;
    }

    public String getPortNumber()
    {
        return mPortNumber;
    }

    public String getPassword()
    {
        return password;
    }

    public String getUser()
    {
        return user;
    }

    
    public int hashCode()
    {
        // The hash is 17 plus 37 times the URL hash, which keeps it consistent with equals, since
        // both use only the URL.
        int result = 17;
        if(mConnectionURL != null)
        {
            result += 37 * mConnectionURL.hashCode();
        }
        return result;
    }
    
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        
        if (obj == null || getClass() != obj.getClass())
            return false;
        
        HostDescriptor h = (HostDescriptor)obj;
        
        // The constructor always sets the URL, so normally only the URL comparison decides the
        // result.
        if (mConnectionURL == null || !mConnectionURL.equals(h.mConnectionURL))
            return false;
        
        return true;
    }

    public ConnectionProtocol getProtocol()
    {
        return protocol;
    }
    
    public String getRouterString()
    {
        return routerString;
    }
    
    public void setRouterString(String aRouterString)
    {
        routerString = aRouterString;
    }
    
    public void setConnected(boolean isConnected)
    {
        connected = isConnected;
    }
    
    public boolean isConnected()
    {
        return connected;
    }
    
    public String toString()
    {
        // Needs a non-null protocol. For example, JRMP, host node1, port 50004 and application app
        // give "[Standalone//node1:50004/app]".
        return "["+protocol.toString()+"//"+mHostName+":"+mPortNumber+"/"+mApplicationName+"]";
    }
    
    public String getConnectionErrorMessage()
    {
        return mConnectionErrorMessage;
    }
    
    public void setConnectionErrorMessage(String connectionErrorMessage)
    {
        mConnectionErrorMessage = connectionErrorMessage;
    }

    
}
