/*
 * Stand-in for the localization library's LocalizableTextFormatter (outside code, not served):
 * formats the text of a key with java.text.MessageFormat, in the given locale and time zone.
 */
package com.sap.localization;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

public class LocalizableTextFormatter {

	public static String formatString(ResourceAccessor accessor, String key, Object[] args,
			Locale locale, TimeZone timeZone) throws LocalizationException {
		try {
			MessageFormat format = new MessageFormat(accessor.getMessageText(locale, key), locale);
			Format[] formats = format.getFormats();
			for (int i = 0; i < formats.length; i++) {
				if (formats[i] instanceof DateFormat) {
					((DateFormat) formats[i]).setTimeZone(timeZone);
				}
			}
			return format.format(args == null ? new Object[0] : args);
		} catch (MissingResourceException e) {
			throw new LocalizationException("Cannot format the text of " + key, e);
		} catch (IllegalArgumentException e) {
			throw new LocalizationException("Cannot format the text of " + key, e);
		}
	}
}
