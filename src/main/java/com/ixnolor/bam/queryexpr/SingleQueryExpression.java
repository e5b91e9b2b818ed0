package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.SUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract base class of Query expressions. Implements all the functionality
 * that could be reused by subclasses.
 */
public abstract class SingleQueryExpression
    implements LogQueryExpression {
    /**
     * Keyed by ParameterDescriptor name, so only one parameter per name is kept.
     */
    private Map mSearchParameters;
    private String mOperationDisplayName;
	final String SPACE = " ";
    /**
     * Package-visible so subclasses read it directly. May be null, as the constructors allow.
     */
    MonitoredDataDefinition mMonitoredDataDef; 

	/** Object uid used for serialization */
	public static final  long serialVersionUID = SUID.getID(); 
	
   
    /**
     * Default constructor.
     * @param aMonitoredDataDef  Defines on which kind of MonitoredData this
     *          expression is applied. Can be null.
     * @param anOperationDisplayName Name of Operation displayed in the Query panels.
     */
    public SingleQueryExpression(MonitoredDataDefinition aMonitoredDataDef, String anOperationDisplayName){
          this.mMonitoredDataDef = aMonitoredDataDef;
          this.mOperationDisplayName = anOperationDisplayName;
          // Starts empty, so getSearchParameter returns null until a subclass calls
          // setSearchParameters.
          this.mSearchParameters = new HashMap();
    }
    
    /**
     * Get the MonitoredData that is associated with this Expression.
     * @return the needed MonitoredDataDefinition. Can be null.
     */
    public MonitoredDataDefinition getMonitoredDataDef(){
        return this.mMonitoredDataDef;
    }
    
    /**
     * Get the name of this Expressions operation.
     * @return a String e.g. 'equals'
     */
    public String getOperationDisplayName(){
        return mOperationDisplayName;
    }
    
    /**
     * Get the parameter description of this Expression.
     * @return a <code>Collection</code> a <code>ParameterDescriptor</code>s.
     */
    public Collection getSearchParameters() {
        // A read-only view of the current map's values. setSearchParameters installs a new map, so
        // views returned before that keep showing the old parameters.
        return Collections.unmodifiableCollection(mSearchParameters.values());
    }
    
    /**
    * Returns the ParameterDescriptor from the properties with the given name.
    * @param paramName Name of the ParameterDescriptor.
    * @return ParameterDescriptor <code>null</code> if no such parameter exist.
    */
    public ParameterDescriptor getSearchParameter(String paramName){
        return (ParameterDescriptor)mSearchParameters.get(paramName);
    }
    
    /**
     * This method does nothing and returns true. Subclasses override it with
     * the real logic to determine if a LogRecord matches the queryexpression.
     */
    public boolean evaluate(LogRecord aLogRecord){
    	return true;
    }

    /**
    * Set the search parameters from a collection. The parameters names are used as key.
    * @param someParams a Collection of ParameterDescriptors.
    */
    protected void setSearchParameters(Collection someParams){

        // Uses a new map, so earlier parameters are dropped rather than merged. When two
        // descriptors share a name, the one iterated later wins.
        this.mSearchParameters = new HashMap();
        Iterator itr = someParams.iterator();
        ParameterDescriptor param;
        while(itr.hasNext()){
            param = (ParameterDescriptor) itr.next();
            mSearchParameters.put(param.getName(),param);
        }
    }
      
    
    /**
    * Default string representation for this class.
    * @return a String.
    */
    public String toString(){
        return this.mOperationDisplayName + " params: " +  (this.mSearchParameters != null ? mSearchParameters.toString() : "no parameters");
    }

    /**
     * Represents the type of the expression like AND, NegationExpression, SimpleBetween etc.
     * This method must be implemented by subclasses
     * 
     * @return	the type of the expression
     */
    public abstract int getqueryType();

	// Post-Condition : A single expression has no children.
    public boolean hasChildren(){
        return false;
    }

    // Post-Condition : The result <code>Collection</code> is empty.
	public Collection getChildren(){
	// A new list on each call, so callers may modify it without affecting this object.
	return new ArrayList();  
	}

	public abstract String printExpression(); 

	
}
