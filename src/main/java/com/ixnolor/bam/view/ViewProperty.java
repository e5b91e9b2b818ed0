package com.ixnolor.bam.view;

import com.ixnolor.bam.util.BAMRuntimeException;
import com.ixnolor.bam.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The view settings of the client (ViewProperty.properties, shipped with it).
 */
public class ViewProperty {

	private static final Logger LOG = new Logger(ViewProperty.class);

	/** Threads that connect to the servers at the same time. */
	public static final String CONNECTION_THREAD_POOL_SIZE = "ConnectionThreadPoolSize";
	/** Records a page of a log window shows. */
	public static final String PAGE_SIZE = "PageSize";
	/** Milliseconds a log window's browsing thread pauses after each step of its command. */
	public static final String BROWSING_INTERVAL = "BrowsingInterval";

	private static ViewProperty mInstance;

	private final Properties mProperties = new Properties();

	private ViewProperty() {
		InputStream in = ViewProperty.class.getResourceAsStream("ViewProperty.properties");
		if (in == null) {
			throw new BAMRuntimeException(LOG.getLocation(), "ViewProperty.properties cannot be read");
		}
		try {
			mProperties.load(in);
		} catch (IOException e) {
			LOG.logException(e);
			throw new BAMRuntimeException(LOG.getLocation(), "ViewProperty.properties cannot be read", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				LOG.logException(e);
			}
		}
	}

	public static synchronized ViewProperty getInstance() {
		if (mInstance == null) {
			mInstance = new ViewProperty();
		}
		return mInstance;
	}

	/** The number a key names, 0 where it has none. */
	public int getInt(String aKey) {
		String value = mProperties.getProperty(aKey);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}
}
