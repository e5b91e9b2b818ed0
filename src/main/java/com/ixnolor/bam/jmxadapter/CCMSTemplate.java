/*
 * Builds the key/value data of a CCMS log-monitoring template for one file log and writes it out
 * as an .ini file. The constructor turns the log's pattern into a wildcard file name and its
 * directory into an offset. It fills mTemplateData and the pattern map through
 * generateTheTemplateData, then puts the object on the queue from CCMSTemplateController.
 * writeTemplate first runs calculateServerID, which waits for the log viewer server and resolves
 * the node type and monitor context. It then skips log files for which CCMSTemplateIndex already
 * records an existing template, and otherwise writes the file.
 */
package com.ixnolor.bam.jmxadapter;

import com.sap.engine.frame.ServiceContext;
import com.sap.engine.frame.core.configuration.Configuration;
import com.sap.engine.frame.core.configuration.ConfigurationException;
import com.sap.engine.frame.core.configuration.ConfigurationHandler;
import com.sap.engine.frame.core.configuration.ConfigurationLockedException;
import com.sap.engine.frame.core.configuration.NameNotFoundException;
import com.sap.engine.frame.core.configuration.addons.PropertySheet;
import com.sap.tc.logging.interfaces.IFileLog;
import com.sap.tc.logging.interfaces.IReadableLog;
import com.ixnolor.bam.j2ee.services.logviewer.LogViewer;
import com.ixnolor.bam.jmx.connector.J2EELVServer;
import com.ixnolor.bam.jmx.connector.LVServer;
import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;
import com.ixnolor.bam.util.Tracer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Generates a CCMS log monitoring template for a log file.
 */
public class CCMSTemplate
{	
  /**
   * Set by generateTheTemplateData; writeTemplate uses it as the parent directory of the .ini
   * file.
   */
  private String dirForTemplates;
  /**
   * Header entries written as KEY=VALUE lines: FILENAME, DIRECTORY and MTE_CLASS, the two
   * newest-file flags for rotating logs, and MONITOR_CONTEXT once calculateServerID has run on a
   * non-standalone server.
   */
  private Properties mTemplateData;
  private static final Logger LOG = 
  	new Logger(CCMSTemplate.class);
	private static final Tracer TRACER =
			  new Tracer(CCMSTemplate.class);
  /**
   * Pattern-to-value map for the log type; writeTemplate writes each entry as a numbered
   * PATTERN_n/VALUE_n pair.
   */
  private Map mPatternValueMap;
  /**
   * Log path with '*' in place of pattern placeholders; also the key under which CCMSTemplateIndex
   * records the template.
   */
  private File mLogFile;
  private boolean templateGeneratedFlag = false;
  /**
   * Path below the last "log" directory with separators turned into underscores, or empty; it
   * feeds MTE_CLASS, the monitor context and the template file name.
   */
  private String mOffset = "";
  private LVServer mLVServer;
	String mHostname;
  
  /**
   * Shows if the last file needs to be monitored in a log monitor.
   */
  boolean mMultipleFiles = false;
  
  PatternValueDefinition mPatternValueDefinition = PatternValueDefinition.getPatternValueDefinition();
  
  private String mServerID;
  
  /**
   * The clusterNodeID.
   */
  private String mClusterNodeID;
  
  /**
   * The instanceID.
   */
  private String mInstanceID;
  
  /**
   * Short form such as S05 or dsp3; stays null on a standalone server or when the configuration
   * lookup fails.
   */
  private String mNodeType;
	
  /**
   * Only creates mTemplateData when log is null or CCMS generation is off; otherwise the log must
   * be an IFileLog, or the cast throws ClassCastException.
   */
  public CCMSTemplate(IReadableLog log, String logType){
  	mTemplateData = new Properties();
  	  	
		if (log != null && mPatternValueDefinition.isCCMSGenerationON()){
			String absolutePath = null;
			IFileLog fileLog = (IFileLog)log;
			String dirname = ".";
			try
			{
				dirname = fileLog.getParent() == null ? "." : fileLog.getParent();				
			}
			catch(NullPointerException npEx)
			{
				dirname = ".";
			}
			
			String tempFileName = fileLog.getPattern();
			if(tempFileName == null)
			{
				LOG.logError("CCMSTemplate generation for log  failed: pattern is NULL!");
				return;
			}
			
			// Keeps only the last path segment, cutting first at the platform separator and then
			// at '/'.
			tempFileName = tempFileName.substring(
					tempFileName.lastIndexOf(File.separator) + 1 );
			tempFileName = tempFileName.substring(
					tempFileName.lastIndexOf("/") + 1);
			
			// The array has the input's length and each placeholder shrinks the text by one, so
			// "trace_%g.log" gives "trace_*.log" plus one zero char at the end, which trim() below
			// removes.
			char[] newChars = replacePatternsWithwildChars(tempFileName);
			
			if(fileLog.getCnt() > 1)
			{
				mMultipleFiles = true;
			}
			tempFileName = new String(newChars).trim();
			absolutePath = (new File(dirname, tempFileName)).getAbsolutePath();
			mOffset = getOffset(dirname);
				
			
			// Only paths accepted by the definition get template data and are queued.
			if(mPatternValueDefinition.shouldGenerateCCMSTemplate(absolutePath)){
				Map patternValue = mPatternValueDefinition.getPropertiesForAReader(logType);
				generateTheTemplateData(absolutePath, mMultipleFiles, patternValue);
			
				templateGeneratedFlag = true;	
				//Add this Template object to the queue 
				try{
			  	CCMSTemplateController.getCommandQueueForCCMS().put(this);
				}
				catch (InterruptedException interEx){
			  	LOG.logWarning("The thread for the command queue was interrupter.");
					throw new BAMRuntimeException(LOG.getLocation(), interEx);
			  }
			  catch(NoClassDefFoundError ncd){
			  	LOG.logWarning("Class com.sap.engine.lib.util.concurrent.Channel not found. Plase make sure iq-lib.jar is available." +
			  			           "No CCMS Templates will be generated as a result.");
			  }
			}
			
		}
	}
	
	
		
	/**
	 * mkdir creates only the last directory level, so a missing parent leaves the destination
	 * uncreated. Fails with BAMRuntimeException when the local host name cannot be resolved.
	 */
	private void generateTheTemplateData(final String absolutePath, final boolean isMultipleFiles, 
			                                         final Map patternValueMap)
	{
		mPatternValueMap = patternValueMap;
		dirForTemplates = mPatternValueDefinition.getTemplateDestination();
		File destination = new File(dirForTemplates);
		if (!destination.exists()){
			if(destination.mkdir()){
				TRACER.traceInfo("Created directory for ccms templates: [" + 
						                 destination + "]");
			}
		}
		mLogFile = new File(absolutePath);
		String templateFileName = mLogFile.getName();
		if(mMultipleFiles)
		{
			StringBuffer tempFileName = new StringBuffer(templateFileName);
			// Marks the rotation index before the extension, so "trace_*.log" becomes
			// "trace_*.*.log"; a name without a '.' gets it at its end: "trace_*" gives "trace_*.*".
			int extension = templateFileName.lastIndexOf('.');
			tempFileName.insert(extension == -1 ? templateFileName.length() : extension, ".*");
			templateFileName = tempFileName.toString();
		}
		
    mTemplateData.put("FILENAME", templateFileName);
    // DIRECTORY is the log's directory, not the template's.
    mTemplateData.put("DIRECTORY", mLogFile.getParent());
    
    
  	InetAddress localAddress = null;
 		try{
  		localAddress = InetAddress.getLocalHost();        
  	}
  	catch (UnknownHostException e){
  		LOG.logException(e);
  		throw new BAMRuntimeException(LOG.getLocation(), "Host name cannot be resolved", e);
  	}
    mHostname = localAddress.getHostName();
    
    // For example, offset "apps_x" gives "Logs_apps_x"; an empty offset leaves "Logs".
    String mteClass = "Logs";
    if (mOffset != null && !mOffset.equals("")){
    	mteClass = mteClass + "_" + mOffset;
    }
    mTemplateData.put("MTE_CLASS",mteClass);
        
    if (isMultipleFiles){
    	mTemplateData.put("MONITORNEWESTFILE", "1");
    	mTemplateData.put("MONITOR_LAST_FILEMODIF", "1");
    }
	}
	
  
  /**
   * Determines the cluster node, instance and node type and builds the monitor context.
   */
  private void calculateServerID(){
  	// Re-reads the server after every wake-up while holding the same lock, so the loop ends only
  	// with a non-null server.
  	try{
  		synchronized(LogViewer.lvServerLock){
	  		mLVServer = LogViewer.getLVServer();
	  		while (mLVServer==null){
	  			LogViewer.lvServerLock.wait();
	  			mLVServer = LogViewer.getLVServer();
	  		}
  		}
  	}
  	catch(InterruptedException e){
  		LOG.logError("exception-"+e.getMessage());
  		// Restores the interrupt flag before failing, so callers still see the interruption.
  		Thread.currentThread().interrupt();
  		throw new BAMRuntimeException(LOG.getLocation(), e);
  	}
  	  	
  	// A standalone server has no cluster configuration, so MONITOR_CONTEXT is not set.
  	if (!mLVServer.isStandalone()){
	  	ServiceContext serviceContext = ((J2EELVServer)mLVServer).getServiceContext();      
	  	//init default cluster node_id
	    this.mClusterNodeID = Integer.toString(mLVServer.getClusterNodeID());
	    //init default instance_id
	    this.mInstanceID  = Integer.toString(mLVServer.getClusterNodeID()/100);
			
			//We get the configuration handler
			ConfigurationHandler cfgHandler = null;
	    try{
	    	cfgHandler = 
				serviceContext.getCoreContext().
				getConfigurationHandlerFactory().getConfigurationHandler();
	    }
	    catch(ConfigurationException confEx){
	    	LOG.logWarning("Error while getting configuration " 
						        + confEx);
	    	// Without the handler the node type stays unknown and no monitor context is set.
	    	return;
	    }
	
		  Configuration instancePropsCfg = null;
		  PropertySheet propertySheet = null;  
			// The instance ID is the node ID divided by 100: node 2345601 belongs to instance
			// 23456, whose configuration holds the entry "ID2345601.Name".
			try{
				//Determine the type of the node. 
	    	instancePropsCfg = 
	    		cfgHandler.openConfiguration("cluster_data/instance.properties.ID" + mInstanceID, 0);
	
	      propertySheet = instancePropsCfg.getPropertySheetInterface();
	      String nodeType = propertySheet.getProperties().getProperty("ID" + mClusterNodeID + ".Name");  
	      
	      mNodeType = getResolvedNodeType(nodeType);
	    }
	    catch(NameNotFoundException nnfEx){
	    	LOG.logWarning("Error while getting configuration " 
					        + nnfEx);
	    }
	    catch(ConfigurationLockedException clEx){
	    	LOG.logWarning("Error while getting configuration " 
					        + clEx);
	    }
	    catch(ConfigurationException confEx){
	    	LOG.logWarning("Error while getting configuration " 
					        + confEx);
	    }
	    
			// For example, system "ABC", host "h1", instance "00" and type "S05" give
			// "ABC_h1_00_S05"; a failed type lookup leaves mNodeType null, which concatenation
			// writes as "null".
			String intermediatoryMonitorContext = mPatternValueDefinition.getSystemName() 
											+ "_" + mHostname + "_" + mPatternValueDefinition.getNodeInstance() 
											+ "_" + mNodeType; 
			int intermediatoryLength = intermediatoryMonitorContext.length();
			String usefulOffset = "";
			// Cuts the offset so base + " " + offset is at most 39 characters. Example: a
			// 30-character base and a 12-character offset keep 8 offset characters, for a total of
			// 39. A base of 38 characters or more leaves no room for the offset.
			if(mOffset.length() > (40 - 2) - intermediatoryLength)
			{
				usefulOffset = intermediatoryLength < 40 - 2 ? " " + mOffset.substring(0, (40-2) - intermediatoryLength) : "";
			}else if(mOffset.length() > 0)
			{
				usefulOffset = " " + mOffset;
			}
			// The monitor context is limited to 40 characters
			String monitorContext = intermediatoryMonitorContext + usefulOffset;

			// The context exceeds 40 only when the base alone does, since the offset was then
			// dropped; the last 40 characters are kept.
			if(monitorContext.length() > 40)
			{
				monitorContext = monitorContext.substring(monitorContext.length()-40, monitorContext.length());
			}
			// Any offset adds a space, so e.g. ABC_h1_00_S05 apps_x is written inside double
			// quotes, two characters beyond the 40.
			if(monitorContext.indexOf(" ") != -1)
			{
				monitorContext = "\"" + monitorContext + "\"";
			}
			
			mTemplateData.put("MONITOR_CONTEXT", monitorContext);
  	}
	}
	
	/**
	 * Needs mLogFile, dirForTemplates and mPatternValueMap from generateTheTemplateData, which are
	 * set only when generatedTemplate() is true. calculateServerID runs first because the file
	 * name contains mNodeType.
	 */
	public void writeTemplate()
	{
		calculateServerID();
  	String lineSeparator = System.getProperty("line.separator");
  	OutputStream outStream = null;
  	
  	String tempFileName = mLogFile.getName();
  	
  	String filenameWithoutExtension = tempFileName;
  	
  	if(tempFileName.lastIndexOf(".") != -1)
  	{
  		filenameWithoutExtension = tempFileName.substring(0, tempFileName.lastIndexOf("."));
  	}
  	
  	
  	// For example, host "h1", system "ABC", instance "00", type "S05", offset "apps_x" and log
  	// "trace_*.log" give h1_ABC_00_S05_apps_x_trace_*_logmon.ini; for "trace_*.*.log" only the
  	// last extension is dropped.
  	String filename = dirForTemplates +  File.separator + 
  										mHostname + "_" +
  										mPatternValueDefinition.getSystemName() + "_" +
  										mPatternValueDefinition.getNodeInstance() + "_" +
  										mNodeType + "_" +
  										(mOffset.length() > 0 ? (mOffset + "_") : "") + 
  										filenameWithoutExtension + "_" + "logmon" + ".ini";
  	
  	File templateFile = new File(filename);
  	
  	if(!CCMSTemplateIndex.doesTemplateExistForFile(templateFile.getParent(), mLogFile))
		{
			
  		// The index entry is recorded before writing, so it stays even if opening or writing the
  		// template then fails.
  		CCMSTemplateIndex.addToCCMSTemplateIndex(mLogFile, templateFile);
  		
			if (!templateFile.getParentFile().exists()){
				templateFile.getParentFile().mkdir();
			}
			try
			{
				outStream = new FileOutputStream(templateFile);
			}
			catch(FileNotFoundException flEx)
			{
				LOG.logWarning("INVALID_FILE" + flEx.getMessage());
				throw new BAMRuntimeException(LOG.getLocation(), "INVALID_FILE", new Object[]{filename});
			}
		
	  	// Without a charset, OutputStreamWriter writes in the platform default encoding.
	  	Writer out = new BufferedWriter(new OutputStreamWriter(outStream));
	  	try 
	  	{
		  	out.write("LOGFILE_TEMPLATE" + lineSeparator);
		  	
		  	// Properties iteration order is unspecified, so the header lines come in no fixed
		  	// order.
		  	Iterator keyItr = mTemplateData.keySet().iterator();
		  	while(keyItr.hasNext())
		  	{
		  		String key = (String)keyItr.next();
		  		String value = (String)mTemplateData.get(key);
		  		out.write(key + "=" + value + lineSeparator);
		  		out.flush();
		  	}
		  	
		  	// Pairs are numbered from 0 in the map's iteration order.
		  	keyItr = mPatternValueMap.keySet().iterator();
		  	int suffixCounter = 0;
		  	out.write(lineSeparator);
		  	while(keyItr.hasNext())
		  	{
		  		String key = (String)keyItr.next();
		  		String value = (String)mPatternValueMap.get(key);
		  		out.write("PATTERN_" + suffixCounter + "=" + key + lineSeparator);
		  		out.write("VALUE_" + suffixCounter + "=" + value + lineSeparator);
		  		out.flush();
		  		suffixCounter++;
		  	}
		  	
		  	// A lone "." line ends the template.
		  	out.write("." + lineSeparator);
		  	out.flush();
		  	TRACER.traceInfo("written ccms file " + filename);
	  	}
      catch (IOException ioEx)
      {
	      LOG.logWarning("INVALID_FILE[" + filename + "]");
        throw new BAMRuntimeException(LOG.getLocation(), "INVALID_FILE", new Object[]{filename});
      }
      finally
      {
	      try {
					// out is non-null here, because a failed FileOutputStream already threw;
					// closing also flushes buffered output.
					out.close();
				}
				catch (IOException ioEx) 
				{
					LOG.logWarning("INVALID_FILE");
					throw new BAMRuntimeException(LOG.getLocation(), "INVALID_FILE", new Object[]{filename});
				}
      }
  	}
	}
	
	/**
	 * Turns each '%' and the one character after it into a single '*' and copies all other
	 * characters; a trailing '%' simply becomes '*'. Unused slots at the end of the array hold
	 * zero chars, which the caller strips with trim().
	 */
	private char[] replacePatternsWithwildChars(String filename)
	{
		char[] replacedChars = new char[filename.length()];
		
		int newCharCounter = 0;
		for(int i=0; i<filename.length(); i++)
		{
			if(filename.charAt(i) == '%')
			{
				replacedChars[newCharCounter++] = '*';
				i++;
			}else
			{
				replacedChars[newCharCounter++] = filename.charAt(i);
			}
		}
		
		return replacedChars;
	}
  
  
  /**
   * Method return true if the template for that file was already 
   * generated.
   * 
   * @return boolean
   */
  public boolean generatedTemplate(){
  	return templateGeneratedFlag;
  }
  
  /**
   * Returns the correct node type 
   * 
   * @param nodeType
   * @return the short form of the node type
   */
  private String getResolvedNodeType(String nodeType){
  	// Names starting with "server" in any case keep the text after those 6 characters, padded to
  	// two digits: "server5" gives "S05" and "Server12" gives "S12". Other names drop their first
  	// 10 characters behind "dsp": "dispatcher3" gives "dsp3". A null name, or a non-server name
  	// shorter than 10 characters, throws.
  	String ints = "";
  	String resolvedType = ""; 
  	if (nodeType.toLowerCase().startsWith("server")){
  		ints = nodeType.toLowerCase().substring(6);
  		if (ints.length()==1){
  			resolvedType = "S0"+ ints;
  		}
  		else{
  			resolvedType = "S"+ ints;
  		}
  	}
  	else {
  		ints = nodeType.toLowerCase().substring(10);
  		resolvedType = "dsp" + ints;
  	}
  	return resolvedType;
  }
  
  /**
   * Returns the part of the path after the last "log" directory, with
   * separators replaced by underscores, or an empty string.
   *  
   * @return the offset
   */
  private String getOffset(String dirname)
  {
  	// The +4 skips "log" and the one-character separator, so "/usr/sap/log/apps/x" gives "apps_x".
  	// The match is on the text "log" plus a separator, so "/data/catalog/a" gives "a", while
  	// "/data/log" without a trailing separator gives "".
  	String offset = "";
  	String newOffset = "";
  	
  	if(dirname.indexOf("log" + File.separator) != -1)
  	{
  		offset = dirname.substring(dirname.lastIndexOf("log" + File.separator)+4);
  		
  		newOffset = offset.replace(File.separatorChar, '_');
  		
  	}
  	
  	return newOffset;
  }
}
