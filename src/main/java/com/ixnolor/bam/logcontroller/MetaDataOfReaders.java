package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.SUID;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The readers of a server: the record definition of each configured reader, and the readers the
 * server's handlers provide, found by the formats they read.
 */
public class MetaDataOfReaders implements Serializable {

	public static final long serialVersionUID = SUID.getID();

	private final Map mLogRecordDefinitions = new HashMap();	// reader ID -> LogRecordDefinition
	private Set mAvailableReaders;							// of MetaDataOfReader

	public void add(String aReaderID, LogRecordDefinition aLogRecordDefinition) {
		mLogRecordDefinitions.put(aReaderID, aLogRecordDefinition);
	}

	public void setAvailableReaders(Set someReaders) {
		mAvailableReaders = someReaders;
	}

	/**
	 * The available reader that reads the format, or null when there is none.
	 */
	public MetaDataOfReader getReader(String aFormat) {
		if (mAvailableReaders == null) {
			return null;
		}
		for (Iterator itr = mAvailableReaders.iterator(); itr.hasNext();) {
			MetaDataOfReader reader = (MetaDataOfReader) itr.next();
			if (reader != null && reader.getMapOfSupportedFormats().containsKey(aFormat)) {
				return reader;
			}
		}
		return null;
	}
}
