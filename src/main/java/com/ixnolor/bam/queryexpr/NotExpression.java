package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredData;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.SUID;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Implements the syntax and behavior of the search strings that should not be
 * contained within the {@link LogRecord}.
 */
public class NotExpression extends SingleQueryExpression {

    public static final String OPERATION_DISPLAY_NAME = 
        "Result should not contain the String";

    public static final String REG_EXPR_PARAM_NAME = "Search String should not exist";
    
    public static final String CASE_SENSITIVE = 
        "Case sensitive";

    /**
     * The type code distinguishes this negated search from Grep (10).
     */
    public static final int EXPRESSION_TYPE = 20;

    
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
     * Creates a negated search on the given monitored data with the search
     * string and case sensitivity parameters.
     * 
     * @param aDataDef the monitored data to be searched
     */
    public NotExpression(MonitoredDataDefinition aDataDef) {
        super(aDataDef, OPERATION_DISPLAY_NAME);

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
     * Checks that the searched monitored data of the log record does not
     * contain the search string. A missing search string matches every record.
     * 
     * @param aLogRecord the log record to be checked
     * 
     * @return <code>true</code> if the search string is not found
     */
    public boolean evaluate(LogRecord aLogRecord) {
        // An expression without a monitored data definition matches every record.
        if (mMonitoredDataDef == null)
            return true;

        String regExp = ((String) getSearchParameter(REG_EXPR_PARAM_NAME).getValue());
        // A missing search string matches every record rather than excluding them.
        if (regExp == null)
            return true;
        // As in GrepExpression, a flag with no value set counts as case sensitive.
        boolean isCaseSensitive = 
        	(getSearchParameter(CASE_SENSITIVE).getValue() == null)?
        		true
        		:((Boolean) getSearchParameter(CASE_SENSITIVE).getValue()).booleanValue();

        // md to be searched for a VAL
        if (mIndexOfMDinLR == -1){
            // The index is cached from the first record evaluated. All records must hold this
            // monitored data at the same position, or the lookup throws.
            mIndexOfMDinLR = findIndexOfMDinLogRecord(aLogRecord);
        }
        
        String valueToBeSearched = aLogRecord.getMonitoredDataAt(mIndexOfMDinLR).getValueAsString();

        return applyRegExp(valueToBeSearched, regExp, isCaseSensitive);
    }

    /**
     * Finds the index of the searched monitored data within the log record.
     * 
     * @param lr the log record
     * @return the index of the monitored data
     */
    private int findIndexOfMDinLogRecord(LogRecord lr){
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
        // Propagates out of evaluate; the record is neither included nor excluded.
        throw 
            new IllegalArgumentException("findIndexOfMDinLogRecord: the MDD was not found in LogRecord! ReaderSettings.xml may be wrong!");
    }

    private boolean applyRegExp(String aValueToBeSearched, String aRegExp) {
    	return applyRegExp(aValueToBeSearched, aRegExp, mIsCaseSensitive);
    }


    /**
     * Checks that the value does not contain the search string.
     * 
     * @param aValueToBeSearched the value to be searched
     * @param aRegExp the search string
     * @param isCaseSensitive whether the comparison is case sensitive
     * 
     * @return <code>true</code> if the search string is not contained
     */
    private boolean applyRegExp(String aValueToBeSearched, String aRegExp, boolean isCaseSensitive) {
        // An empty search string is found at index 0, so it excludes every record.
        int comparisonResult = 0;
		
        if (!isCaseSensitive) {
        	comparisonResult = aValueToBeSearched.toLowerCase().indexOf(aRegExp.toLowerCase());
        } else {
        	comparisonResult = aValueToBeSearched.indexOf(aRegExp);
        }

        // The result is inverted relative to GrepExpression: not found means the record matches.
        if (comparisonResult == -1) {
            return true;

        } else {
            return false;
        }
    }

    public int getqueryType() {
        return EXPRESSION_TYPE;
    }

    public String printExpression() {
	    // Output is wrapped as "NOT(...)"; a flag that is true or unset appends "Case sensitive".
	    return
	        new StringBuffer().append("NOT(").append(
	                (String) getSearchParameter(REG_EXPR_PARAM_NAME).getValue()).append(
	                " ").append(((getSearchParameter(CASE_SENSITIVE).getValue() == null)
	    	        	?  true
	    	        	:((Boolean) getSearchParameter(CASE_SENSITIVE).getValue()).booleanValue())
	    	        	?CASE_SENSITIVE
	    	        	:"").append(")").toString();
    }
}
