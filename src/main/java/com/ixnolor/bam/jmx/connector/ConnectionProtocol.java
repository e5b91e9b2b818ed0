/*
 * Defines a fixed, serializable set of four connection protocols, which getProtocol looks up by
 * name. Identity equality survives serialization because readResolve replaces each deserialized
 * copy with the canonical instance that has the same ordinal.
 */
package com.ixnolor.bam.jmx.connector;

import java.io.ObjectStreamException;
import java.io.Serializable;

public class ConnectionProtocol implements Serializable
{
    private final transient String name;
    
    public static final String NI_PROT = "NI/Standalone";
    
    public static final String SA_PROT = "Standalone";
    
    public static final String J2EE_PROT = "J2EE";
    
    public static final String LOCAL_PROT = "Local";
    
    public static ConnectionProtocol P4 = new ConnectionProtocol(J2EE_PROT);
    
    public static ConnectionProtocol JRMP = new ConnectionProtocol(SA_PROT);
    
    public static ConnectionProtocol NI_JRMP = new ConnectionProtocol(NI_PROT);

    public static ConnectionProtocol LOCAL = new ConnectionProtocol(LOCAL_PROT);
     
    protected ConnectionProtocol(String name)
    {
        this.name = name;
    }
    
    public static ConnectionProtocol getProtocol(String protocolName)
    {
        for (int i=0;i<VALUES.length;i++)
        {
            // Matching ignores case on the display name, so "standalone" yields JRMP; an unknown
            // or null name returns null.
            if (VALUES[i].toString().equalsIgnoreCase(protocolName))
                return VALUES[i];
        }
        
        return null;
    }
    
    public String toString()
    {
        return name;
    }
    
    /**
     * Equality and hashing are final and identity-based, so deserialized copies compare equal only
     * because readResolve canonicalizes them.
     */
    public final boolean equals(Object that) 
    {
        return super.equals(that);
    }
    
    public final int hashCode() 
    {
        return super.hashCode();
    }

    private static int nextOrdinal = 0;
    
    /**
     * Ordinals follow construction order, giving P4, JRMP, NI_JRMP and LOCAL the values 0 to 3.
     * This must match their positions in VALUES, because the transient name is not restored on
     * deserialization.
     */
    private final int ordinal = nextOrdinal++;
    
    private static final ConnectionProtocol[] VALUES =
    { P4, JRMP, NI_JRMP, LOCAL};
    
    
Object readResolve() throws ObjectStreamException
{
    return VALUES[ordinal]; // Canonicalize
}
}
