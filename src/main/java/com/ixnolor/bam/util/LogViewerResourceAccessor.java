package com.ixnolor.bam.util;

import com.sap.localization.LocalizableTextFormatter;
import com.sap.localization.LocalizationException;
import com.sap.localization.ResourceAccessor;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Gives access to the message texts of the log viewer (LogViewerMessages.properties).
 */
public class LogViewerResourceAccessor extends ResourceAccessor {

	private static final LogViewerResourceAccessor INSTANCE = new LogViewerResourceAccessor();

	private LogViewerResourceAccessor() {
		super("com.ixnolor.bam.util.LogViewerMessages");
	}

	public static LogViewerResourceAccessor getInstance() {
		return INSTANCE;
	}

	/**
	 * The text of a message key with its arguments filled in. A key without a text is taken as the
	 * text itself, so a plain message may be given in place of a key.
	 */
	static String getMessage(String aKeyOrText, Object[] someArgs) {
		try {
			return LocalizableTextFormatter.formatString(INSTANCE, aKeyOrText, someArgs,
					Locale.getDefault(), TimeZone.getDefault());
		} catch (LocalizationException e) {
			return aKeyOrText;
		}
	}
}
