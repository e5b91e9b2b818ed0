package com.ixnolor.bam.queryexpr;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

/**
 * A named and typed parameter of a query expression, e.g. its search string, with the value the
 * user gave it; <code>null</code> while unset.
 */
public class ParameterDescriptor implements Serializable {

    public static final long serialVersionUID = SUID.getID();

    private final String mName;
    private final Class mType;
    private Object mValue;

    public ParameterDescriptor(String aName, Class aType) {
        mName = aName;
        mType = aType;
    }

    public String getName() {
        return mName;
    }

    public Class getType() {
        return mType;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object aValue) {
        mValue = aValue;
    }

    public String toString() {
        return mName + "=" + mValue;
    }
}
