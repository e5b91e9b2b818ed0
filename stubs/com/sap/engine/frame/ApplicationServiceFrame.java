/*
 * Stand-in for the engine's ApplicationServiceFrame (host program, not rebuilt): a service the
 * engine starts and stops on a server node.
 */
package com.sap.engine.frame;

public interface ApplicationServiceFrame {

	void start(ApplicationServiceContext serviceContext) throws ServiceException;

	void stop();
}
