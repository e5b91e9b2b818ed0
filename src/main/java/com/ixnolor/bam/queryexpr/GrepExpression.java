package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredData;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.SUID;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements the syntax and behavior of the search strings to be searched
 * within the {@link LogRecord}.
 */
public class GrepExpression extends SingleQueryExpression {

    public static final String OPERATION_DISPLAY_NAME = 
        "Search for a String";

    public static final String REG_EXPR_PARAM_NAME = "Search String";
    
    public static final String CASE_SENSITIVE = 
        "Case sensitive";

    /**
     * Type codes of the shown kinds are Grep 10, Not 20, Pre 30, Post 40 and composites 100.
     */
    public static final int EXPRESSION_TYPE = 10;

    /**
     * The VAL search string to be searched in the log
     */
    private String mSearchString;

    /**
     * Is the search is case sensitive
     */
    private boolean mIsCaseSensitive;

    public static final long serialVersionUID = SUID.getID();
    
    /**
     * field used to store the index in the incoming logrecord of the md we
     * search. Used for performance reason.
     */
    private int mIndexOfMDinLR = -1;

    /**
     * Creates a search on the given monitored data with the search string and
     * case sensitivity parameters.
     * 
     * @param aDataDef the monitored data to be searched
     */
    public GrepExpression(MonitoredDataDefinition aDataDef) {
        super(aDataDef, OPERATION_DISPLAY_NAME);

        // Both parameters start without values, so evaluate matches every record until a search
        // string is set.
        ParameterDescriptor param = 
            new ParameterDescriptor(REG_EXPR_PARAM_NAME, String.class);

        Set parameters = new HashSet();
        parameters.add(param);
        
        param = 
            new ParameterDescriptor(CASE_SENSITIVE, Boolean.class);

        parameters.add(param);
        

        setSearchParameters(parameters);
    }

    /**
     * Checks whether the searched monitored data of the log record contains
     * the search string. A missing search string matches every record.
     * 
     * @param aLogRecord the log record to be checked
     * 
     * @return <code>true</code> if the search string is found
     */
    public boolean evaluate(LogRecord aLogRecord) {
        // An expression without a monitored data definition matches every record.
        if (mMonitoredDataDef == null) {
            return true;
        }

        // Relies on the constructor having registered this parameter; only its value may be null.
        String regExp = ((String) getSearchParameter(REG_EXPR_PARAM_NAME).getValue());
        if (regExp == null) { return true; }
        // A flag with no value set counts as case sensitive.
        boolean isCaseSensitive = 
        	(getSearchParameter(CASE_SENSITIVE).getValue() == null)?
        		true
        		:((Boolean) getSearchParameter(CASE_SENSITIVE).getValue()).booleanValue();

        // md to be searched for a VAL
        if (mIndexOfMDinLR == -1){
            // The index comes from the first record evaluated and is reused for all later ones.
            // Every record must therefore hold this monitored data at the same position. If it is
            // absent, the lookup throws.
            mIndexOfMDinLR = findIndexOfMDinLogRecord(aLogRecord);
        }
        
        String valueToBeSearched = aLogRecord.getMonitoredDataAt(mIndexOfMDinLR).getValueAsString();

        // The search string is matched as a literal substring, not as a pattern.
        return applyRegExp(valueToBeSearched, regExp, isCaseSensitive);
    }

    /**
     * Finds the index of the searched monitored data within the log record.
     * 
     * @param lr the log record
     * @return the index of the monitored data
     */
    private int findIndexOfMDinLogRecord(LogRecord lr){
        // Linear scan comparing each entry's definition with equals. The position counts from 0.
        Iterator itr = lr.getMonitoredData().iterator();
        MonitoredData monitoredData = null;
        int i=0;
        while (itr.hasNext()) {
            monitoredData = (MonitoredData) itr.next();
            MonitoredDataDefinition mdd = monitoredData.getDefinition();
            if (mMonitoredDataDef.equals(mdd)){
                return i;
            }
            ++i;
        }
        // Propagates out of evaluate, so a record lacking this data aborts the evaluation instead
        // of returning false.
        throw 
            new IllegalArgumentException("findIndexOfMDinLogRecord: the MDD was not found in LogRecord! ReaderSettings.xml may be wrong!");
    }

    private boolean applyRegExp(String aValueToBeSearched, String aRegExp) {
    	return applyRegExp(aValueToBeSearched, aRegExp, mIsCaseSensitive);
    }


    /**
     * Checks whether the value contains the search string.
     * 
     * @param aValueToBeSearched the value to be searched
     * @param aRegExp the search string
     * @param isCaseSensitive whether the comparison is case sensitive
     * 
     * @return <code>true</code> if the search string is contained
     */
    private boolean applyRegExp(String aValueToBeSearched, String aRegExp, boolean isCaseSensitive) {
        // An empty search string is found at index 0, so it matches every value. For example,
        // "error" matches "An ERROR occurred" only when case-insensitive.
        int comparisonResult = 0;
		
        // Both sides are lowered with the default locale before comparing.
        if (!isCaseSensitive) {
        	comparisonResult = aValueToBeSearched.toLowerCase().indexOf(aRegExp.toLowerCase());
        } else {
        	comparisonResult = aValueToBeSearched.indexOf(aRegExp);
        }

        if (comparisonResult == -1) {
            return false;

        } else {
            return true;
        }
    }

    public int getqueryType() {
        return EXPRESSION_TYPE;
    }

    public String printExpression() {
	    // A flag that is true or unset appends "CASE_SENSITIVE". A false flag leaves "text " with
	    // a trailing space.
	    return
	        new StringBuffer().append(
	                (String) getSearchParameter(REG_EXPR_PARAM_NAME).getValue()).append(
	                " ").append(((getSearchParameter(CASE_SENSITIVE).getValue() == null)
	    	        	?  true
	    	        	:((Boolean) getSearchParameter(CASE_SENSITIVE).getValue()).booleanValue())
	    	        	?"CASE_SENSITIVE":"").toString();
    }
}
