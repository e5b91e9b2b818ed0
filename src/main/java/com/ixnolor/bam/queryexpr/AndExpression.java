package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.logcontroller.LogRecord;
import com.ixnolor.bam.util.SUID;

import java.util.Iterator;

/**
 * Implements a composite query expression that is in "and search" relation with
 * its children
 */
public class AndExpression extends CompositeQueryExpression {

    /**
     * Display name passed up as the operation name; And and Or share type code 100 via the base
     * class.
     */
    public static final String OPERATION_DISPLAY_NAME = "And Search";

    public static final long serialVersionUID = SUID.getID();

    /**
     * Evaluates to true only if all children evaluate to true.
     * 
     * @param aLogRecord the log record to be checked
     * 
     * @return <code>true</code> if every child matches the log record
     */
    public boolean evaluate(LogRecord aLogRecord) {
        LogQueryExpression expr;
        Iterator itr = getChildren().iterator();

        // Stops at the first child that fails, so later children are not evaluated; with no
        // children the result is true.
        while (itr.hasNext()) {
            expr = (LogQueryExpression) itr.next();

            if (!(expr.evaluate(aLogRecord))) {
                return false;
            }
        }

        return true;
    }

    public String printExpression() {
        StringBuffer exp = new StringBuffer("(");

        Object[] children = getChildren().toArray();

        // Needs at least one child. For children A and B the output is "(A)& (B)".
        exp.append(new StringBuffer().append(
                ((LogQueryExpression) children[0]).printExpression()).append(
                ")").toString());

        for (int i = 1; i < children.length; i++) {
            exp.append(new StringBuffer().append("& (").append(
                    ((LogQueryExpression) children[i]).printExpression())
                    .append(")").toString());
        }

        return exp.toString();
    }
}
