package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredData;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.BAMAppException;
import com.ixnolor.bam.util.SUID;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements the syntax and behavior of the condition to be searched before a
 * specific date within the {@link LogRecord}.
 */

public class PreDateExpression extends SingleQueryExpression {

    public static final long serialVersionUID = SUID.getID();

    /**
     * The display name of the search condition
     */
    public static final String OPERATION_DISPLAY_NAME = 
        "Search before a specific Date";

    /**
     * The searching parameter name 
     */
    public static final String REG_EXPR_PARAM_NAME = "before";


    /**
     * The type code distinguishes "before" from "after" (40).
     */
    public static final int EXPRESSION_TYPE = 30;
    
    // The date to be searched against. This date serves as a search criterion.
    private Date mDateToBeSearchedAgainst;

    /**
     * Constructor which takes a java.util.Date as parameter and searches the
     * "time" monitored data of the log records.
     * @param dateToBeSearchedAgainst - the date to act as a search criterion.
     * @throws BAMAppException
     */
    public PreDateExpression(Date dateToBeSearchedAgainst) throws BAMAppException
    {
        // Builds its own "time" definition so this constructor works without a caller-supplied
        // one.
        super(
            new MonitoredDataDefinition(
            	"time", 
            	"Date",
            	new ArrayList(),
            	true, 
            	true, 
            	true, 
            	"Normal", 
            	"", 
            	"", 
            	1, 10, 
            	false), 
            	OPERATION_DISPLAY_NAME);

        // The date is held in both the field and the parameter. evaluate and getDate prefer the
        // field.
        mDateToBeSearchedAgainst = dateToBeSearchedAgainst;


        ParameterDescriptor param = 
            new ParameterDescriptor(REG_EXPR_PARAM_NAME, Date.class);
        param.setValue(dateToBeSearchedAgainst);

        Set parameters = new HashSet();
        parameters.add(param);

        setSearchParameters(parameters);
    } 

    /**
     * Constructor
     * @param aDataDef the monitored data to be searched
     */
    public PreDateExpression(MonitoredDataDefinition aDataDef)
    {
        super(aDataDef, OPERATION_DISPLAY_NAME);

        ParameterDescriptor param = 
            new ParameterDescriptor(REG_EXPR_PARAM_NAME, Date.class);

        Set parameters = new HashSet();
        parameters.add(param);

        setSearchParameters(parameters);
    } 

    /**
     * Checks whether the "time" of the log record lies before the date to be
     * searched against. Records without a time always match.
     * 
     * @param aLogRecord the log record to be checked
     * 
     * @return <code>true</code> if the record matches
     */
    public boolean evaluate(LogRecord aLogRecord) {

        Date dateToBeSearched = null;

        MonitoredData md=null;

        // An expression without a monitored data definition matches every record.
        if (mMonitoredDataDef == null)
            return true;

        // The field is filled from the parameter on the first call that finds a value. After that,
        // later changes to the parameter are ignored.
        if (mDateToBeSearchedAgainst == null) {
        	Date regExp = ((Date) getSearchParameter(REG_EXPR_PARAM_NAME).getValue());
            if (regExp == null && mDateToBeSearchedAgainst == null)
                return true;
            
            mDateToBeSearchedAgainst=regExp;
        }
        
        // The lookup always uses the key "time", whatever definition was given.
        md = aLogRecord.getMonitoredDataByKey("time");
        if (md != null) {
            dateToBeSearched = 
                (Date)md.getValue();
            // The comparison is strict, so a record stamped exactly at the date does not match.
            // The "time" value must be a Date.
            return dateToBeSearched.before(mDateToBeSearchedAgainst);
        }else{
            // Records without a "time" entry always match.
            return true;
        }

    }

    public int getqueryType() {
        return EXPRESSION_TYPE;
    }

    /**
     * Gets the date to be searched against.
     * @return java.util.Date, the date to be searched against.
     */
    public Date getDate(){
        // Caches the parameter value the same way evaluate does. It may still return null.
        if (mDateToBeSearchedAgainst == null) {
            mDateToBeSearchedAgainst = (Date) getSearchParameter(REG_EXPR_PARAM_NAME).getValue();
        }

        return mDateToBeSearchedAgainst;
    }
    
    public String printExpression() {
    	// Prints the parameter value, not the cached field, and requires it to be non-null. The
    	// hour is not zero-padded.
    	Date d 	=(Date) getSearchParameter(REG_EXPR_PARAM_NAME).getValue();
    	String date = new SimpleDateFormat("H:mm:ss:SSS - MM/dd/yyyy").format(d);
    	return new StringBuffer().append("Before ").append(date).toString();
    }
}
