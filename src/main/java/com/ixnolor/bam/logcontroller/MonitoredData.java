package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;

/**
 * One value of a log record, with the definition of the monitored data it belongs to.
 */
public class MonitoredData implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final Object mValue;
	private final MonitoredDataDefinition mDefinition;

	/**
	 * @throws MDDNotFoundException when no definition is given
	 */
	public MonitoredData(Object aValue, MonitoredDataDefinition aDefinition) {
		if (aDefinition == null) {
			throw new MDDNotFoundException(String.valueOf(aValue));
		}
		mValue = aValue;
		mDefinition = aDefinition;
	}

	public Object getValue() {
		return mValue;
	}

	/**
	 * The value as text; the empty string when there is no value.
	 */
	public String getValueAsString() {
		return mValue == null ? "" : mValue.toString();
	}

	public MonitoredDataDefinition getDefinition() {
		return mDefinition;
	}

	public boolean equals(Object anObject) {
		if (!(anObject instanceof MonitoredData)) {
			return false;
		}
		MonitoredData other = (MonitoredData) anObject;
		return mDefinition.equals(other.mDefinition)
				&& (mValue == null ? other.mValue == null : mValue.equals(other.mValue));
	}

	public int hashCode() {
		return mDefinition.hashCode() * 31 + (mValue == null ? 0 : mValue.hashCode());
	}

	public String toString() {
		return mDefinition.getMonitoredDataDefinitionID() + "=" + mValue;
	}
}
