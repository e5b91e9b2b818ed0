/*
 * Holds one shared instance that decides whether CCMS template files are produced and, if so,
 * where they go and which log files and reader patterns they cover. Generation is on only when the
 * logviewer properties are non-null and define CCMSTemplateGenerationDirectory, and that decision
 * is taken once, when the instance is first built. Each call to getPatternValueDefinition reloads
 * the static properties, so later lookups read the newest properties while the on/off decision
 * stays fixed. Every method except the plain getters throws UnsupportedOperationException when
 * generation is off, so callers must check isCCMSGenerationON first.
 */
package com.ixnolor.bam.jmxadapter;

import com.sap.bc.proj.jstartup.JStartupFramework;
import com.ixnolor.bam.util.BAMConfigurationHandler;
import com.ixnolor.bam.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds the logviewer properties required to write the CCMS template files.
 */


public class PatternValueDefinition {

	private static Logger mLogger = new Logger(PatternValueDefinition.class);

	private static PatternValueDefinition mPatternValueDefinition;

	/**
	 * Static and shared by the single instance; it is replaced on every getPatternValueDefinition
	 * call, so it can hold newer values than the ones the constructor checked.
	 */
	private static Properties CCMSProperties = null;

	/**
	 * Decided only in the constructor and never changed afterwards, even if later properties add
	 * or remove the directory key.
	 */
	private boolean generateCCMStemplate = true;

	private String mInstanceNumber, mSystemName;

	/**
	 * A warning, not an exception, is logged when SAPSYSTEM or SAPSYSTEMNAME is missing, so the
	 * getters for these values can return null.
	 */
	PatternValueDefinition(Properties LVProperties){
		CCMSProperties = LVProperties;
		if( LVProperties == null ) {
			generateCCMStemplate = false;
		}
		else if ( LVProperties.getProperty("CCMSTemplateGenerationDirectory") == null ){
			generateCCMStemplate = false;
		}

		// read the system properties

		mInstanceNumber = System.getProperty("SAPSYSTEM");
		mSystemName = System.getProperty("SAPSYSTEMNAME");

		if ( mInstanceNumber == null ) {
			mLogger.logWarning("The instance number for the node was not found. "+
					"Please check the java run time property SAPSYSTEM"+mInstanceNumber);
		}

		if ( mSystemName == null ) {
			mLogger.logWarning("The system name for the node was not found. "+
					"Please check the java run time property SAPSYSTEM"+mSystemName);
		}
	}

	public static PatternValueDefinition getPatternValueDefinition() {
		// Refreshes the shared properties before the null check, so the existing instance reads
		// the newest configuration.
		CCMSProperties = BAMConfigurationHandler.getLogviewerProperties();
		if(mPatternValueDefinition == null){
			mPatternValueDefinition = new PatternValueDefinition(CCMSProperties);
		}
		return mPatternValueDefinition;
	}

	//methood to desicde where to write the templates
	public String getTemplateDestination(){
		if (isCCMSGenerationON()) {
			String dsrRoot = null;
			try{
				// Both linkage errors are logged and leave dsrRoot null, which makes the code fall
				// back to the configured directory below.
				dsrRoot = JStartupFramework.getParam("DIR_PERF");
			}catch (NoClassDefFoundError noClass){
				mLogger.logWarning("Class com.sap.bc.proj.jst.JStartupFramework not found. Plase make sure jStartUp.jar is available.");
			}catch(UnsatisfiedLinkError ex){
				mLogger.logWarning("There was a linking problem in the JStartupFrame.getParam().");
			}
			// An empty DIR_PERF counts the same as a missing one. For example, DIR_PERF
			// "/usr/perf" gives "/usr/perf" + separator + "logmon".
			if (dsrRoot != null && !dsrRoot.equals("")) {
				dsrRoot = dsrRoot + File.separator  + "logmon";
			}else{
				String templateOutputDir = (String)CCMSProperties.get("CCMSTemplateGenerationDirectory");
				// The directory key was present at construction, but the reloaded properties may
				// lack it, so "." is the fallback, giving "./logmon".
				if  ( templateOutputDir == null) {
					templateOutputDir = ".";
				}

				dsrRoot = templateOutputDir + File.separator  + "logmon";

			}
			return dsrRoot;
		} else {
			throw new UnsupportedOperationException("This method should not have been called since the functionality "+
			"is turned OFF. The Proeprty were null or the CCMSTemplateGenerationDirectory was not defined . ");
		}
	}

	public boolean isCCMSGenerationON(){
		return generateCCMStemplate;
	}

	public boolean shouldGenerateCCMSTemplate(String absoluteFileName){
		if (isCCMSGenerationON()) {
			// Only the exact value "1" enables filtering; without the flag no template is generated.
			String CCMSTemplateGenerationFlag = (String)CCMSProperties.get("CCMSTemplateGenerationFlag");
			if ("1".equals(CCMSTemplateGenerationFlag)) {
				return evaluateIncludeExclude(absoluteFileName);
			} else return false;
		} else {
			throw new UnsupportedOperationException("This method should not have been called since the functionality "+
			"is turned OFF. The Proeprty were null or the CCMSTemplateGenerationDirectory was not defined . ");
		}
	}

	public String getNodeInstance(){
		return mInstanceNumber;
	}

	public String getSystemName(){
		return mSystemName;
	}

	/**
	 * Returns the CCMS template patterns defined for the given reader, keyed by the
	 * part of the property name after CCMSTemplatePattern_<READER>_.
	 */



	public Map getPropertiesForAReader(String readerId){
		if (isCCMSGenerationON()) {
			Map propertiesForAReader = new HashMap();
			for (Iterator keys = CCMSProperties.keySet().iterator(); keys.hasNext(); ) {
				String key = (String) keys.next();
				if ( key.startsWith("CCMSTemplatePattern_" + readerId + "_")) {

					// Takes the text after the second underscore. For example,
					// "CCMSTemplatePattern_R1_Error" has underscores at 19 and 22, so the key is
					// "Error". A readerId that contains an underscore keeps its tail in the key,
					// so "A_B" gives "B_Error".
					String pattern = key.substring(key.indexOf('_', key.indexOf('_')+1) + 1);
					String value = (String) CCMSProperties.get(key);
					propertiesForAReader.put(pattern, value);
				}
			}
			return propertiesForAReader;
		} else {
			throw new UnsupportedOperationException("This method should not have been called since the functionality "+
			"is turned OFF. The Proeprty were null or the CCMSTemplateGenerationDirectory was not defined . ");
		}
	}


	/**
	 * The exclude list takes precedence: when it has entries, the include list is ignored and any
	 * file not excluded qualifies. With both lists empty, every file qualifies. Matching uses
	 * indexOf > 0, so a token found only at position 0 does not match. For example,
	 * "/logs/app.log" with the exclude token "app" gives index 6, so the result is false.
	 */
	private boolean  evaluateIncludeExclude( String filename ){
		String includeStr = CCMSProperties.get("CCMSGenerateTemplateForFilename") == null ? "" :
			(String)CCMSProperties.get("CCMSGenerateTemplateForFilename");

		List includeList = parseProperties( includeStr );

		String excludeStr = CCMSProperties.get("CCMSDoNotGenerateTemplateForFilename")==null?"":(String)CCMSProperties.get("CCMSDoNotGenerateTemplateForFilename");
		List excludeList = parseProperties( excludeStr );
		if ( excludeList.size() > 0 ) {
			for ( Iterator Excludeiter = excludeList.iterator(); Excludeiter.hasNext(); ){
				String property = (String)Excludeiter.next();
				if ( filename.indexOf(property) > 0 ) {
					return false;
				}
			}
			return true;
		} else {
			if ( includeList.size() > 0 ) {
				for ( Iterator Includeiter = includeList.iterator(); Includeiter.hasNext(); ){
					String property = (String)Includeiter.next();
					if ( filename.indexOf(property) > 0 ) {
						return true;
					}
				}
				return false;
			}
			else { return true;}
		}

	}



	private List parseProperties(String props){
		String tokenSeparator = ";";
		// StringTokenizer drops empty tokens, so "a;;b" gives [a, b] and "" gives an empty list.
		StringTokenizer st = new StringTokenizer(props, tokenSeparator);
		List properties = new ArrayList();
		while (st.hasMoreTokens()) {
			properties.add(st.nextToken());
		}
		return properties;
	}






}
