package com.ixnolor.bam.util;

import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.LogController;
import com.sap.tc.logging.PropertiesConfigurator;
import com.ixnolor.bam.logcontroller.ManualInitLogging;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * This class is the top level abstract class that consists of the
 * common objects and methods for reading the properties file, logger, exception catching and so on.
 */
abstract public class Loggable {

	/**
	 * Shared by all instances. Once it is set, later setUpConfiguration calls do nothing.
	 */
	private static PropertiesConfigurator mProperties = null;

	/**
	 * Standard name of the file where the parameters for the Logging are stored. This file has 
	 * to reside in the common configuration directory.
	 */
	public static final String LOGGING_PROPERTIES_FILE = "LogViewerLogging.properties";
	
	protected Location mLocation;
	protected Category mCategory;

    /**
    * Default constructor, sets up the configuration properties of the Loggers and
	* constructs the logger with the specified name.
	* @param aLocationOrCategoryName	Name of the Logger to be constructed.
	*/

    public Loggable(String aLocationOrCategoryName) {
		
		// Configuration is applied only when ManualInitLogging reports a standalone JVM.
		if(ManualInitLogging.isStandaloneJVM()){
			setUpConfiguration();
		}

		mLocation	= Location.getLocation(aLocationOrCategoryName);
    }
    
	/**
	 * Initial method for setting up the Logging Properties 
	 */
   
	public static void setUpConfiguration(){
		if (null == mProperties) {

			// Properties from a constructed BAMConfigurationHandler take precedence. Otherwise the
			// file in the configuration directory is read.
			if (BAMConfigurationHandler.getLoggingProperties() != null)
			{
				mProperties = new PropertiesConfigurator(BAMConfigurationHandler.getLoggingProperties(), Logger.class.getClassLoader());


			} else	{
				mProperties  = new PropertiesConfigurator(new File(BAMConfigurationHandler.getFilePath(LOGGING_PROPERTIES_FILE)), Logger.class.getClassLoader());
			}

			if(mProperties != null){
				mProperties.configure();
			}
		}
	}

    public Location getLocation() {
		return mLocation;
    }
    
    public Category getCategory() {
    	return mCategory;
    }
    
    /**
     * Get the controler for issuing messages.
     * @return the needed Logger. Must not be null.
     */
    public abstract LogController getLogController();
    
	/**
	 * Utility static method for creating the String representation of the exception stack.
	 */	
	public static String getStackTrace(Throwable aT){
		
		// A null argument yields text instead of a NullPointerException.
		if(aT == null)
			return "No exception occured (null)";
		ByteArrayOutputStream aBufStream = null;
	  	String aStack = null;
	  	try{
		  	aBufStream = new ByteArrayOutputStream();
		  	aT.printStackTrace(new PrintStream(aBufStream));
		  	aStack = aBufStream.toString();        
	  	}catch (Exception e){
			aStack = "Exception stack not available" + "\n" + e.getMessage() +")";
	  	}finally{
		  	if(aBufStream != null){
		  		try{
		  			aBufStream.close();
		  		}catch(IOException ie){
		  			//Do nothing!
		  		}
		  	}
	  	}
        return aStack;
	}
	
	 public static void printThreads(){
      // Only the first 64 threads of the current thread group and its subgroups are listed.
      // Thread.enumerate ignores any beyond that.
      Thread[] activeThreads = new Thread[64];
      int noOfActiveThreads = Thread.enumerate(activeThreads);
      for(int i=0; i< noOfActiveThreads; i++)
      {
        System.out.println("Thread " + i + " = " + activeThreads[i].getName()
                            + ", Daemon = " + activeThreads[i].isDaemon());
      }
    }
	
	public boolean isDebugEnabled(){
    	return getLogController().beDebug();
  	}

  	public boolean isInfoEnabled(){
    	return getLogController().beInfo();
  	}

  	public boolean isWarningEnabled(){
  		return getLogController().beWarning();
  	}

  	public boolean isErrorEnabled(){
  		return getLogController().beError();
  	}
	
  	public boolean isFatalEnabled() {
  		return getLogController().beFatal();
  	}

	
	/**
	 * Either logs or traces depending upon preference
	 * @param aText error to be logged
	 */
	public abstract void logOrTraceError(String aText);
	
	public void logException(Throwable anException) {
		logOrTraceError(getStackTrace(anException));
	}
    
	/**
	 * Logs the original root cause according to a recursive pattern:<P>
	 * <ul><li>get the cause</li>
	 *     <li>if a cause could be found: log it the same way</li>
	 *     <li>else stop recursion</li></ul>
	 *     
	 * 
	 * @param throwable throwable of which to log root cause
	 */
	public void logOriginalException(Throwable throwable) {
		// log the message for this throwable
		logOrTraceError(throwable.toString());
		
		Class clazz = throwable.getClass();
		Throwable next;
		// try and get the cause
		try {
			// A null parameter-types array looks up the no-argument method. Failures of either
			// lookup are swallowed.
			Method method = clazz.getMethod("getCause",null);
			next = (Throwable)method.invoke(throwable,null);
			if (next != null) {
				logOriginalException(next);
				return;
			}
		} catch (Exception ex) {
			//Do nothing....
		}
		// Reached only when getCause yields null or cannot be called.
		try {
			Method method = clazz.getMethod("getTargetException",null);
			next = (Throwable)method.invoke(throwable,null);
			if (next != null) {
				logOriginalException(next);
				return;
			}
		} catch (Exception ex) {
			//Do nothing....
		}
		
		// no cause or target exception found: log stack trace now!
		
		logOrTraceError("Originated from: "+getStackTrace(throwable));
	}
}
