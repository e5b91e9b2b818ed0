/*
 * Stand-in for the engine's CommunicationServiceFrame (host program, not rebuilt): a service the
 * engine starts and stops on a dispatcher node.
 */
package com.sap.engine.frame;

public interface CommunicationServiceFrame {

	void start(CommunicationServiceContext serviceContext) throws ServiceException;

	void stop();
}
