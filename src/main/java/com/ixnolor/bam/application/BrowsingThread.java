package com.ixnolor.bam.application;

import com.ixnolor.bam.logcontroller.QueryResultBrowser;
import com.ixnolor.bam.util.Tracer;

import java.util.LinkedList;
import java.util.List;

/**
 * Executes queued browsing commands one after another.
 */
public class BrowsingThread implements Runnable {
    
    /** Tracer */
    private final static Tracer LOG = new Tracer(BrowsingThread.class);
    
    /** commands */
    private List commands = new LinkedList(); 
    
    /** true, if no further commands are processed */
    private boolean stopIt;
    
    /** current active command */
    private BrowsingCommand currentCommand;
    
    /** result browser */
    private QueryResultBrowser resultBrowser;

    /** interval between subsequent commands */
    private long commandInterval;
    
    /**
     * @param resultBrowser
     * @param commandInterval
     */
    public BrowsingThread(QueryResultBrowser resultBrowser, long commandInterval) {
        this.resultBrowser     = resultBrowser;
        this.commandInterval = commandInterval;
    }
    
    /**
     * Adds a new browsing command to the queue.
     * @param command
     */
    public synchronized void addCommand(BrowsingCommand command) {
        LOG.traceInfo("BrowsingThread.add");
        commands.add(command);
        // Wakes run() if it is blocked in wait() on an empty queue.
        notifyAll();
    }
    
    /**
     * Stops the currently executed command. After having stopped the command,
     * the central thread (i.e this run method) will call the 
     * BrowsingCommand.handleCommandStopped method.
     */
    public synchronized void stopCurrentCommand() {
        if (currentCommand != null) {
            currentCommand.stopCommand();
        }
    }    
    
    /**
     * Stops the current command and all later ones.
     */
    public synchronized void stopBrowsing() {
        LOG.traceInfo("BrowsingThread.stopBrowsing");
        stopIt = true;
        stopCurrentCommand();
        // Wakes run() if it is waiting on an empty queue, so that it ends.
        notifyAll();
        resultBrowser.stopBrowsing();
    }
    
    /**
     * @return true, if the current and later executions
     * of commands are stopped, otherwise false.
     */
    public synchronized boolean isStopped() {
        return stopIt;
    }
    
    /**
     * A single consumer thread: commands run one at a time in the order added.
     */
    public void run() {
        // The stop flag is checked only before taking the next command. A command already running
        // ends through its own stop state.
        while (!isStopped()) {
            synchronized (this) {
                LOG.traceInfo("BrowsingThread.run: Inside synchronized");
                // The loop re-checks after every wake-up. An interrupt is logged and waiting
                // resumes, so only a queued command or stopBrowsing releases the thread.
                while (commands.size() == 0 && !stopIt) {
                    try {
                        wait();
                    }
                    catch (InterruptedException ex) {
                        LOG.logException(ex);
                    }
                }
                LOG.traceInfo("BrowsingThread.run: Get command");
                // Assigned under the lock so that stopCurrentCommand, which is also synchronized,
                // sees this command.
                currentCommand = stopIt ? null : (BrowsingCommand)commands.remove(0);
            }
            if (currentCommand == null) {
                continue;
            }
            try {
                LOG.traceInfo("BrowsingThread.run: browse loop");
                int i = 0;
                // Calls browse repeatedly, pausing commandInterval milliseconds between blocks,
                // until the command reports itself stopped.
                while (!currentCommand.isCommandStopped()) {
                    LOG.traceInfo("BrowsingThread.run: browse block " + (i++));
                    currentCommand.browse();
                    try {
                        Thread.sleep(commandInterval);
                    }
                    catch (InterruptedException ex) {
                        LOG.logException(ex);
                    }
                }
            }
            catch (Throwable ex) {
                // Any Throwable from browse ends that command. handleCommandStopped then runs in
                // both the normal and the failing case.
                currentCommand.handleException(ex);
            }
            currentCommand.handleCommandStopped();
        }
    }
}
