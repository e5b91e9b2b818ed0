package com.ixnolor.bam.logcontroller;

import java.io.Serializable;

/**
 * The result of a query on logs, handed from the server to the client.
 */
public interface QueryResultSet extends Serializable {
}
