/*
 * Loads the bundled reader settings once and keeps, for each reader ID in document order, its meta
 * data and its record definition. getReaderSettings builds the single instance lazily. The
 * constructor hands each significant child of the root element to readReader, which splits that
 * reader's children into Format entries and MonitoredData definitions. Parse errors come out as
 * IOException, so callers handle a single exception type.
 */
package com.ixnolor.bam.logcontroller;

import com.ixnolor.bam.util.XMLHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The reader settings (ReaderSettings.xml, shipped with the log viewer): for each reader its
 * meta data and the definition of its log records.
 */
public class ReaderSettings {

	public static final String READER_SETTINGS_FILE = "ReaderSettings.xml";

	private static ReaderSettings mInstance;

	/**
	 * Linked maps keep document order, so getReaderIDs lists readers as the file does.
	 */
	private final Map mReaders = new LinkedHashMap();				// reader ID -> MetaDataOfReader
	private final Map mLogRecordDefinitions = new LinkedHashMap();	// reader ID -> LogRecordDefinition

	private ReaderSettings(InputStream aStream) throws IOException {
		try {
			List readers = XMLHelper.getSignificantChildNodes(XMLHelper.buildDOMFromXML(aStream).getDocumentElement());
			for (int i = 0; i < readers.size(); i++) {
				readReader((Node) readers.get(i));
			}
		} catch (SAXException e) {
			// Keeps the parse error as the cause while folding it into the one checked type
			// callers already handle.
			throw new IOException("Invalid " + READER_SETTINGS_FILE + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Synchronized, so concurrent first calls build just one instance; a failed load leaves
	 * mInstance null, and the next call tries again.
	 */
	public static synchronized ReaderSettings getReaderSettings() throws IOException {
		if (mInstance == null) {
			// The resource name is resolved relative to this class's package.
			InputStream stream = ReaderSettings.class.getResourceAsStream(READER_SETTINGS_FILE);
			if (stream == null) {
				throw new IOException(READER_SETTINGS_FILE + " not found");
			}
			mInstance = new ReaderSettings(stream);
		}
		return mInstance;
	}

	private void readReader(Node aReader) {
		Properties reader = XMLHelper.getAttributes(aReader);
		String readerID = reader.getProperty("ID");
		Map formats = new LinkedHashMap();
		List definitions = new ArrayList();
		List children = XMLHelper.getSignificantChildNodes(aReader);
		for (int i = 0; i < children.size(); i++) {
			Node child = (Node) children.get(i);
			Properties attributes = XMLHelper.getAttributes(child);
			// Children with any other name are ignored.
			if ("Format".equals(child.getNodeName())) {
				formats.put(attributes.getProperty("Name"), attributes.getProperty("Formatter"));
			} else if ("MonitoredData".equals(child.getNodeName())) {
				// The position is the count of MonitoredData children read so far, so the first
				// gets 0 and Format children do not shift it.
				definitions.add(readMonitoredDataDefinition(attributes, definitions.size()));
			}
		}
		// A reader ID that appears twice replaces its earlier entry in both maps; Description
		// defaults to the empty string.
		mReaders.put(readerID, new MetaDataOfReader(readerID, reader.getProperty("Description", ""),
				reader.getProperty("Class"), formats));
		mLogRecordDefinitions.put(readerID, new LogRecordDefinition(definitions));
	}

	private static MonitoredDataDefinition readMonitoredDataDefinition(Properties anAttributes, int aPosition) {
		List queries = new ArrayList();
		// Queries holds comma-separated integers with blanks skipped, e.g. "1, ,3" gives [1, 3]; a
		// non-numeric entry throws NumberFormatException.
		String[] types = anAttributes.getProperty("Queries", "").split(",");
		for (int i = 0; i < types.length; i++) {
			if (types[i].trim().length() > 0) {
				queries.add(Integer.valueOf(types[i].trim()));
			}
		}
		// Defaults when an attribute is absent: DisplayName is the ID, Width 100, DisplayFormat
		// Normal, DefaultDisplay and Searchable true, FastSearchable and Key false.
		return new MonitoredDataDefinition(anAttributes.getProperty("ID"), anAttributes.getProperty("Type"), queries,
				isTrue(anAttributes, "DefaultDisplay", true), isTrue(anAttributes, "Searchable", true),
				isTrue(anAttributes, "FastSearchable", false), anAttributes.getProperty("DisplayFormat", "Normal"),
				anAttributes.getProperty("DisplayName", anAttributes.getProperty("ID")),
				anAttributes.getProperty("Description", ""), aPosition,
				Integer.parseInt(anAttributes.getProperty("Width", "100")), isTrue(anAttributes, "Key", false));
	}

	private static boolean isTrue(Properties anAttributes, String aName, boolean aDefault) {
		// Only "true" in any letter case yields true, so a given value such as "yes" counts as
		// false.
		return Boolean.valueOf(anAttributes.getProperty(aName, String.valueOf(aDefault))).booleanValue();
	}

	public Collection getReaderIDs() {
		return Collections.unmodifiableCollection(mReaders.keySet());
	}

	/** The meta data of a reader, or null for an unknown reader. */
	MetaDataOfReader getMetaDataOfReader(String aReaderID) {
		return (MetaDataOfReader) mReaders.get(aReaderID);
	}

	/** The definition of the records of a reader, or null for an unknown reader. */
	LogRecordDefinition getLogRecordDefinition(String aReaderID) {
		return (LogRecordDefinition) mLogRecordDefinitions.get(aReaderID);
	}
}
