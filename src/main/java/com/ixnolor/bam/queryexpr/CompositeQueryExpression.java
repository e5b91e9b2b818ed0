package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.logcontroller.MonitoredDataDefinition;
import com.ixnolor.bam.util.SUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements a generic composite query expression possibly combining other
 * simple and/or composite query expressions
 */
public abstract class CompositeQueryExpression implements LogQueryExpression {
    /**
     * Keeps insertion order; evaluation, parameter lookup and printing all follow this order.
     */
    private List mChildren = new ArrayList();

    public static final long serialVersionUID = SUID.getID();
    
    /**
     * Returned by getqueryType for every composite; And and Or do not override it, so both report
     * 100.
     */
    public static final int EXPRESSION_TYPE = 100;

    /**
     * A composite expression is not bound to a single monitored data.
     * 
     * @return always <code>null</code>
     */
    public MonitoredDataDefinition getMonitoredDataDef() {
        return null;
    }

    /**
     * Gets the collection of all children of the instance.
     * 
     * @return unmodifiable collection of {@link LogQueryExpression} the
     *         children of the instance. The return itself will never be
     *         <code>null</code>.
     */
    public Collection getChildren() {
        // A read-only view, so children can only be changed through setChildren, addChildren or
        // addChild.
        return Collections.unmodifiableCollection(mChildren);
    }

    /**
     * Define the collection of children of the instance.
     * 
     * @param someChildren -
     *            non null collection of {@link LogQueryExpression}, the new
     *            children of the instance.
     */
    public void setChildren(Collection someChildren) {
        // A null argument is ignored and the current children stay. Otherwise the list is copied,
        // so later changes to the argument do not affect this instance.
        if (someChildren != null) {
            mChildren = new ArrayList(someChildren);
        }
    }

    /**
     * Adds the collection of children to the existing list of children.
     * 
     * @param someChildren collection of {@link LogQueryExpression} to be added
     */
    public void addChildren(Collection someChildren) {
        // A null argument is ignored. Duplicates are not filtered and are evaluated again.
        if (someChildren != null) {
            this.mChildren.addAll(someChildren);
        }
    }

    public void addChild(LogQueryExpression expression) {
        mChildren.add(expression);
    }

    public abstract boolean evaluate(LogRecord aLogRecord);

    /**
     * Return a collection of all search parameters used by this expression and
     * its children.
     * 
     * @return Collection of {@link ParameterDescriptor} objects.
     */
    public Collection getSearchParameters() {
        // Descriptors equal under their own equals are merged into one entry. The order is not
        // kept.
        Set parameters = new HashSet();
        Iterator itr = getChildren().iterator();

        while (itr.hasNext()) {
            LogQueryExpression expr = (LogQueryExpression) itr.next();
            parameters.addAll(expr.getSearchParameters());
        }

        return Collections.unmodifiableCollection(parameters);
    }

    /**
     * Return a search parametr specified with unambiguous parameter name.
     * 
     * @param paramName -
     *            the name of the parameter for which descriptor should be
     *            returned
     * 
     * @return descriptor of the parameter, <code>null</code> if such
     *         parameter does not exist.
     */
    public ParameterDescriptor getSearchParameter(String paramName) {
        // When several children have a parameter of this name, the first child in list order wins.
        Iterator itr = getChildren().iterator();
        ParameterDescriptor paramDesc;

        while (itr.hasNext()) {
            LogQueryExpression expr = (LogQueryExpression) itr.next();
            paramDesc = expr.getSearchParameter(paramName);

            if (paramDesc != null) {
                return paramDesc;
            }
        }

        return null;
    }

    public int getqueryType() {
        return EXPRESSION_TYPE;
    }

    public boolean hasChildren() {
        // The null test always passes because getChildren never returns null; only the size
        // decides.
        if ((getChildren() != null) && (getChildren().size() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    public abstract String printExpression();
}
