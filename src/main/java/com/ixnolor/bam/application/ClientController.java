package com.ixnolor.bam.application;

import com.ixnolor.bam.application.logdepot.LogDepot;
import com.ixnolor.bam.application.logdepot.LogDepotFactory;
import com.ixnolor.bam.jmx.connector.HostDescriptor;
import com.ixnolor.bam.util.Callable;
import com.ixnolor.bam.util.Executor;
import com.ixnolor.bam.util.FutureResult;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.PooledExecutor;
import com.ixnolor.bam.util.Tracer;
import com.ixnolor.bam.view.ViewProperty;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide singleton. Whichever getClientController overload runs first fixes the
 * configuration, and arguments passed to later calls are ignored.
 */
public class ClientController {
    
    /** Trace and Log */
    private static final Logger LOG__ = new Logger(ClientController.class);
	private static final Tracer TRACE__ = new Tracer(ClientController.class);
	
    public static final int CLIENT_VERSION__ = 2;
    
    // pool size from the view properties, 8 if not configured
    private Executor pool = 
        new PooledExecutor(ViewProperty.getInstance().getInt(
                                ViewProperty.CONNECTION_THREAD_POOL_SIZE)==0?8: 
                                ViewProperty.getInstance().getInt(
                                        ViewProperty.CONNECTION_THREAD_POOL_SIZE));
    
	/** BAMConfiguration */
	BAMConfiguration mBAMConfiguration = null;
	
	private static ClientController mClientController = null;

	/**
	 * @param bamConfig
	 */
	private ClientController(BAMConfiguration bamConfig ) {
		mBAMConfiguration = bamConfig;
	}
	
	private ClientController() {
		mBAMConfiguration = new BAMConfiguration();
	}
	
	private ClientController(String aFileName) {
		mBAMConfiguration = new BAMConfiguration(aFileName);
	}
		
	/**
	 * bamConfig is used only if no instance exists yet.
	 */
	public synchronized static ClientController getClientController(BAMConfiguration bamConfig) {
		if (null == mClientController) {
			mClientController = new ClientController(bamConfig);
		}
		return mClientController;
	}
	
	public synchronized static ClientController getClientController() {
		if (null == mClientController) {
			mClientController = new ClientController();
		}
		return mClientController;
	}		
    
	synchronized static ClientController getClientController(String aFileName) {
		if (null == mClientController) {
			mClientController = new ClientController(aFileName);
		}
		return mClientController;
	}
	
	public List getHostDescriptors() {
		return mBAMConfiguration.getHostDescriptors();
	}
	
	public void deleteAllHostDescriptors() {
		mBAMConfiguration.deleteAll();
	}
	
	/**
	 * Adds the the specified host descriptor.
	 * @param aHostDescriptor The host descriptor to be added.
	 */
	public void addHostDescriptor(HostDescriptor aHostDescriptor) {
		mBAMConfiguration.addHostDescriptor(aHostDescriptor);
	}	
	
	/**
	 * Deletes the specified host descriptor.
	 * @param aHostDescriptor The host descriptor to be deleted.
	 */
	public void deleteHostDescriptor(HostDescriptor aHostDescriptor) {
		mBAMConfiguration.deleteHostDescriptor(aHostDescriptor);
	}
	
	/**
	 * Adds all host descriptors from the list.
	 * @param aList The list containing all host descriptors to be added.
	 */
	public void addAllHostDescriptors(List aList) {
		mBAMConfiguration.addAll(aList);
	}
	
	/**
	 * Deletes all host descriptors from the list.
	 * @param aList The list containing all host descriptors to be deleted.
	 */
	public void deleteAllHostDescriptors(List aList) {
		mBAMConfiguration.deleteAll(aList);
	}
	
	/**
	 * @param aFrame
	 */
	public void saveConfiguration(Frame aFrame) {
		mBAMConfiguration.saveConfiguration(aFrame);
	}
	
	/**
	 * Gets the set of LogDescriptors for all configured hosts.
	 * @param errors The list collecting the errors that occurred.
	 * @return The result set.
	 */
	public Set getLogDescriptors(List errors) {

        List hostDescriptors = mBAMConfiguration.getHostDescriptors();
        return getLogDescriptors( hostDescriptors, errors );
    }
    
    /**
     * Gets the set of LogDescriptors for the given hosts.
     * @param hostDescriptors The list of HostDescriptor instances to be used for the
     * query. 
     * @param errors The list collecting the errors that occurred.
     * @return The result set.
     */
    public Set getLogDescriptors(
            List hostDescriptors,
            List errors
            ) {
        // Two phases: first submit one task per log depot for every connectable host, then wait
        // for all of them. The hosts are thus queried in parallel, limited by the pool size. Hosts
        // with connect false are skipped.
        List descriptorResults = new ArrayList();
        for (int i = 0; i < hostDescriptors.size(); i++) {
            HostDescriptor hostdescr =
                (HostDescriptor) hostDescriptors.get(i);
            if ( hostdescr.getConnect() ) {
                try {
                    FutureResult[] results =
                        this.retrieveLogDescriptors(hostdescr);
                    descriptorResults.addAll(Arrays.asList(results));
                } catch (Throwable ex) {
                    LOG__.logException(ex);
                    // An existing connection message is kept; only a missing or empty one is
                    // filled from this exception.
                    if (hostdescr.getConnectionErrorMessage() == null || hostdescr.getConnectionErrorMessage().length() == 0) {
                        hostdescr.setConnectionErrorMessage(ex.getMessage());
                    }
        			errors.add(ex);
                }
            }
        }
        Set logDescriptors = new HashSet();
        Iterator iter = descriptorResults.iterator();
        while (iter.hasNext()) {
            FutureResult result = (FutureResult) iter.next();
            try {
                // get blocks until the task ends and rethrows its failure. A failing depot is
                // recorded in errors while results from the others are still collected. The
                // HashSet merges duplicate descriptors across depots.
                logDescriptors.addAll((List) result.get());
            } catch (Throwable ex) {
                LOG__.logException(ex);
                errors.add(ex);
            }
        }
        return logDescriptors;
    }
    
	/**
	 * Retrieves the LogDescriptors via an updateable FutureResult. Using
	 * this approach, errors can be detected directly.  
	 * @param descriptor The host descriptor.
	 * @return Array with one FutureResult per log depot of the host.
	 * @throws InterruptedException Thrown if the thread for communicating with
	 * the server is interrupted.
	 */
	private FutureResult[] retrieveLogDescriptors(final HostDescriptor descriptor)
		throws InterruptedException {
	     
		// One FutureResult per depot; the array is sized to the map, so every slot is filled.
		Map logDepots = LogDepotFactory.getHostLogDepots(descriptor);
		FutureResult[] results = new FutureResult[logDepots.size()];
	    int nrResults = 0;
	    Iterator iter = logDepots.values().iterator();
	    while (iter.hasNext()) {
	        final LogDepot logDepot = ((LogDepot) iter.next());
	        
	        results[nrResults] = new FutureResult();
	        Runnable command =
	            results[nrResults].setter(
	                    new Callable() {
	                        public Object call() {
	                            TRACE__.traceInfo(
	                                "Getting LDs from node: " + logDepot.getNodeDescription());
	                                
	                            List logs = logDepot.getLogDescriptors();
	                            TRACE__.traceDebug("Retrieved LDs: " + logs);
	                            // Runs on a pool thread. A successful depot marks the host
	                            // connected and sets its message to an empty string, not null.
	                            // Several depots of one host write to the same descriptor.
	                            descriptor.setConnected(true);
	                            descriptor.setConnectionErrorMessage("");
	                            return logs;
	                        }
	                    });
	        TRACE__.traceInfo("Execute for: " + logDepot.getNodeDescription());	                    
	        // Returns without waiting; the result is read later through the FutureResult.
	        pool.execute(command);
	        nrResults++;
	    }
	    return results;
	}
}
