package com.ixnolor.bam.util;

import com.sap.tc.logging.Location;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class manages the global configuration properties for the Reader and
 * the ReaderEngine. Furthermore it depends on the system properties "cfg.path"
 * and "user.home".
 */

public class BAMConfigurationHandler {
	
	/**
	 * Root path the Property files reside 
	 */
	private static  String mRootPath; 
	private static final String LOG_VIEWER_PROPERTIES_DIRECTORY = ""; 
	
	/**
	 * These are static, but the constructor sets them. Each new instance overwrites them for all
	 * callers, and the static getters return null until one is built.
	 */
	private static Properties serverProperties;
	private static Properties loggingProperties;
	private static Properties logviewerProperties;
	
	
	
	/** Construct a new Property Configuration
	 *  @param aServerProperties	Properties which are split into the
	 *			logging and the logviewer properties
	 * 
	 */ 
	
	public BAMConfigurationHandler(Properties aServerProperties){
		
		serverProperties = aServerProperties;
		// serverProperties must already be assigned here, because both extractions read it.
		loggingProperties = extractLoggingProperties(serverProperties);
		logviewerProperties = extractLogviewerProperties(serverProperties);
	}
	
	//Post Condition: mRootPath initialised
	private static void init(){
		
		 Properties systemProperties = System.getProperties();
		
		 
		String fileSeparator = systemProperties.getProperty("file.separator");
		String configPath=null;
			//get the cfg.path property which should have the full path
			configPath = System.getProperty("cfg.path");
			
		// cfg.path takes precedence over the user.home default.
		if(configPath != null){
			//cfg.path property has been specified so use it
			mRootPath = configPath;
			
		}else{
	
			//cfg.path was not specied so use the defaut location which is
			//$user.home/<LOG_VIEWER_PROPERTIES_DIRECTORY_NAME>
			mRootPath= systemProperties.getProperty("user.home") + fileSeparator + LOG_VIEWER_PROPERTIES_DIRECTORY;
			
		}
			
		
		if(null == mRootPath){
			
			throw new BAMRuntimeException(Location.getLocation(BAMConfigurationHandler.class),"Please specify -Dcfg.path " + 
			"in your command line." + 
			"If not, there should be a directory called '" + 
			LOG_VIEWER_PROPERTIES_DIRECTORY + "' directory in your HOME directory!");
			
		}
		
	}
	
	/**
	 * Root path of the configuration directory.
	 * @return	Root path of the configuration directory.
	 */
	public static String getConfigPath(){
		init();
		return mRootPath;
	}
	
	// Should include aFileName with extension.
	/**
	 * Delivers the path of a file based on the configuration directory
	 * @param	aFileName	Name of the file which path should be delivered.
	 * @return	Path of the file in the configuration directory.
	 */
	public static String getFilePath(String aFileName){
		init();
		File aFile = new File(aFileName);
		// Absolute names are returned as they are. Relative names are resolved against the
		// configuration root.
		if(aFile.isAbsolute()){
			return aFile.getPath();
		}else{
			return mRootPath + File.separator + aFileName;
		}
	}


	public static Properties getLoggingProperties(){
		return loggingProperties;
	}
	

	public static Properties getLogviewerProperties(){
		return logviewerProperties;
	}

	/**
	 * Copies every key not starting with "Logviewer", unchanged. All keys must be Strings, or the
	 * cast throws ClassCastException.
	 */
	private static Properties extractLoggingProperties(Properties props){
	
		
	
		Properties logging = new Properties();
		Enumeration propKeys = props.keys();
		while (propKeys.hasMoreElements()) {
			
			String key = (String)propKeys.nextElement();
			
			// The prefix test is case-sensitive.
			if(!key.startsWith("Logviewer"))
			{
	
				logging.setProperty(key,props.getProperty(key));
	
			}
		}
		return logging;
	}
	
	private static Properties extractLogviewerProperties(Properties props){
	
		
		Properties logviewer = new Properties();
		Enumeration propKeys = props.keys();
		while (propKeys.hasMoreElements()) {
			
			String key = (String)propKeys.nextElement();
			
			if(key.startsWith("Logviewer"))
			{
				String value = props.getProperty(key);
				// Drops the 9-character prefix plus one separator character, so "Logviewer.foo" is
				// stored as "foo". A key that is exactly "Logviewer" makes substring throw
				// StringIndexOutOfBoundsException.
				logviewer.setProperty(key.substring(10,key.length()),value);
	
				}
	
		}
		
		return logviewer;
	}
 
 

}
