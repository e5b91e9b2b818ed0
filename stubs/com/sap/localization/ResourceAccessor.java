/*
 * Stand-in for the localization library's ResourceAccessor (outside code, not served): the message
 * texts of one resource bundle, looked up by key.
 */
package com.sap.localization;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class ResourceAccessor {

	private final String bundleName;

	protected ResourceAccessor(String bundleName) {
		this.bundleName = bundleName;
	}

	/**
	 * @throws java.util.MissingResourceException when the bundle or the key does not exist
	 */
	public String getMessageText(Locale locale, String key) {
		return ResourceBundle.getBundle(bundleName, locale, getClass().getClassLoader()).getString(key);
	}
}
