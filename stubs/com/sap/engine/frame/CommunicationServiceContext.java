/*
 * Stand-in for the engine's CommunicationServiceContext (host program, not rebuilt): the context
 * of a service on a dispatcher node.
 */
package com.sap.engine.frame;

public interface CommunicationServiceContext extends ServiceContext {
}
