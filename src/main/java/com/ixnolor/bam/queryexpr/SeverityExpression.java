package com.ixnolor.bam.queryexpr;

import com.sap.tc.logging.Severity;
import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredData;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.SUID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class should be used to specify expressions which will search in
 * the Severity of a LogRecord. The <code>mOperation</code> map
 * determines what kind of operator (>, <, =, >= or <=) to use during evaluation
 * of the "Value to be compared" passed to this expression.
 */

public class SeverityExpression extends SingleQueryExpression {
	/**
	 * Returned by getqueryType to identify this kind of expression.
	 */
	public static final int EXPRESSION_TYPE=42;

	/**
	 * Holds the operator as an Integer under the OPERATION key. When no entry is present, evaluate
	 * and printExpression use EQUAL_TO (3).
	 */
	private Map mOperation = new HashMap();

	/**
	 * Text used as the parameter name for the search parameter entered as
	 * benchmark value.
	 */
	public static final String REG_EXPR_PARAM_NAME = "Value to be compared";
	/**
	 * Name used for storing the type of relation for the search parameter
	 * entered as benchmark value.
	 */
	public static final String OPERATION = "Operator";

	/**
	 * Integer value used for a greater than condition.
	 */
	public static final int GREATER_THAN = 1;
	
	/**
	 * Integer value used for a lesser than condition.
	 */
	public static final int LESS_THAN = 2;

	/**
	 * Integer value used for a equal than condition.
	 */
	public static final int EQUAL_TO = 3;

	/**
	 * Integer value used for a greater than  or equal to condition.
	 */
	public static final int GREATER_THAN_OR_EQUAL_TO = 4;
	
	/**
	 * Integer value used for a lesser than or equal to  condition.
	 */
	public static final int LESS_THAN_OR_EQUAL_TO = 5;
  
	private Map mStringOperatorMap = new HashMap();


	/**
	 * -1 means not looked up yet. After the first evaluated record the position is reused, so
	 * every later record must carry this monitored data at the same position.
	 */
	private int mIndexOfMDinLR = -1;
	/**
	 * -1 means the benchmark has not been parsed yet. It is parsed from the search parameter on
	 * the first evaluation that has one, then reused.
	 */
	private int mValueToBecomparedAgainst = -1;


	/** Object uid used for serialization */
	public static final  long serialVersionUID = SUID.getID(); 
	
    /**
    * Default constructor.
    * @param aMonitoredDataDef  Defines on which kind of MonitoredData in the LogRecords this
    *            expression is applied. Can be null.
    * @param anOperationDisplayName Name of Operation displayed in the Query panels.
    */
    public SeverityExpression(MonitoredDataDefinition aMonitoredDataDef, String anOperationDisplayName) {
		super(aMonitoredDataDef, anOperationDisplayName);
		// This is the only search parameter: the severity name as a String, later passed to
		// Severity.parse.
		ParameterDescriptor param = new ParameterDescriptor(REG_EXPR_PARAM_NAME, String.class);

		Set parameters = new HashSet();
		parameters.add(param);
		// Registers the parameter under its name, so getSearchParameter(REG_EXPR_PARAM_NAME) in
		// evaluate and printExpression finds it.
		this.setSearchParameters(parameters);
   }
   
    /**
    * Standard constructor which also sets the operation parameters.
    * @param aMonitoredDataDef  Defines on which kind of MonitoredData in the LogRecords this
    *            expression is applied. Can be null.
    * @param anOperationDisplayName Name of Operation displayed in the Query panels.
    * @param otherParams Map holding the operator under the key <code>OPERATION</code>.
    * 
    */
	public SeverityExpression(MonitoredDataDefinition aMonitoredDataDef, String anOperationDisplayName, Map otherParams) {

    	this(aMonitoredDataDef,anOperationDisplayName);
		// Replaces the empty default map. The map must not be null, because evaluate and
		// printExpression call get on it.
		this.mOperation = otherParams;
    }

    /**
     * Evaluates the given LogRecord and returns 'true' if the Severity value of its
     * Monitored Data relates to the benchmark value according to the configured operator.
     * Returns 'true' as well if no MonitoredDataDefinition or no benchmark value is set.
     * @param aLogRecord LogRecord to be evaluated.
     * @return boolean Result of evaluation of the expression.
     */
    public boolean evaluate(LogRecord aLogRecord) {
    	
		// Without a definition there is no field to compare, so every record matches.
		if(mMonitoredDataDef == null) return true;
		if(mValueToBecomparedAgainst == -1){
			String regExp =
				(String) getSearchParameter(REG_EXPR_PARAM_NAME).getValue();

			// No benchmark has been entered, so the record matches. Nothing is cached here, so the
			// check repeats on the next call.
			if ( regExp
				== null) {
				return true;
			}

			mValueToBecomparedAgainst = Severity.parse(regExp);
		}
		// EQUAL_TO is the default when no operator was given.
		int operation = EQUAL_TO;
		
		if(mOperation.get(OPERATION) != null) {
			operation = ((Integer)mOperation.get(OPERATION)).intValue();
		}
		
		// Searched only once; see mIndexOfMDinLR.
		if(mIndexOfMDinLR == -1){
			mIndexOfMDinLR = findIndexOfMDinLogRecord(aLogRecord);	
		}
		
		String valueToBeSearched = aLogRecord.getMonitoredDataAt(mIndexOfMDinLR).getValueAsString();
		return 	applyRegExp(valueToBeSearched, mValueToBecomparedAgainst,operation);
    }
    
   
    
    /**
     * Returns the position of the first monitored data whose definition equals mMonitoredDataDef.
     * Throws IllegalArgumentException if the record has none.
     */
    private int findIndexOfMDinLogRecord(LogRecord lr){
		//loop trough the monitored data of the log record for finding the index
		int i = 0;
		Iterator itr = lr.getMonitoredData().iterator();
		MonitoredDataDefinition mdd = null;
		MonitoredData monitoredData = null;

		while(itr.hasNext()){
			monitoredData = (MonitoredData)itr.next();
			mdd = monitoredData.getDefinition();
			if(mMonitoredDataDef.equals(mdd)){
				return i;
			}
			i++;
		}
		throw new IllegalArgumentException("findIndexOfMDinLogRecord: the MDD was not found in LogRecord! ReaderSettings.xml may be wrong!"); 
    }
    
 
	/**
	 * Applies the benchmark value using the string operation in the log
	 * Record field and this objects operator field.	 
	 * @param aValueToBeSearched log Record Severity value
	 * @param valueToBecomparedAgainst benchmark severity
	 * @param operation operator to apply
	 * @return <code>true</code> if the conditions match.
	 */
	private boolean applyRegExp(String aValueToBeSearched, int valueToBecomparedAgainst, int operation) {
		// Only the record value is upper-cased before Severity.parse. The benchmark text is parsed
		// as entered.
		aValueToBeSearched = aValueToBeSearched.toUpperCase();
		// Compares the parsed record severity with the benchmark level as ints.
		switch (operation) {
			
			case GREATER_THAN :
				if(Severity.parse(aValueToBeSearched) > valueToBecomparedAgainst ) return true; else return false;
			case LESS_THAN :
				if(Severity.parse(aValueToBeSearched) < valueToBecomparedAgainst ) return true; else return false;
			case EQUAL_TO :
				if(Severity.parse(aValueToBeSearched) == valueToBecomparedAgainst ) return true; else return false;
			case GREATER_THAN_OR_EQUAL_TO :
				if(Severity.parse(aValueToBeSearched) >= valueToBecomparedAgainst ) return true; else return false;
			case LESS_THAN_OR_EQUAL_TO :
				if(Severity.parse(aValueToBeSearched) <= valueToBecomparedAgainst ) return true; else return false;
		    // An unknown operator code never matches, so such an expression filters out every
		    // record.
		    default:
				return false;
		}
		
	  }

	public  int getqueryType(){
		return EXPRESSION_TYPE;
	};

	// Post-Condition : None
	public String printExpression() {
		String severity =
			(String) getSearchParameter(REG_EXPR_PARAM_NAME).getValue();
		int operation = EQUAL_TO;

		if(mOperation.get(OPERATION) != null) {
			operation = ((Integer)mOperation.get(OPERATION)).intValue();
		}

		// An unknown operator gives an empty symbol, so the result starts with a space.
		String operator = getEquivalentOperatorString(operation);
		return (operator + " " + severity) ;
	
	}

	/**
	 * Maps the operator constants to their symbols. Any other code gives "".
	 */
	private String getEquivalentOperatorString(int operator) {

		
		String operatorStr = "";
		switch (operator) {
			case GREATER_THAN: 
				operatorStr = ">";
				break;
			case LESS_THAN: 
				operatorStr = "<";
				break;
			case EQUAL_TO : 
			    operatorStr = "=";
				break;
			case GREATER_THAN_OR_EQUAL_TO: 
				operatorStr = ">=";
				break;
			case LESS_THAN_OR_EQUAL_TO:
				operatorStr = "<=";
				break;
		}
		 
		return operatorStr;
	}
}
