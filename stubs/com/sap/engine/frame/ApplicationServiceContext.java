/*
 * Stand-in for the engine's ApplicationServiceContext (host program, not rebuilt): the context of
 * a service on a server node.
 */
package com.sap.engine.frame;

public interface ApplicationServiceContext extends ServiceContext {
}
