package com.ibm.rpp.im.prereq;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	/**
	 * Loaded once when the class initializes; if the bundle is absent, getBundle throws and the
	 * first use of Messages fails.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.ibm.rpp.im.prereq.messages"); //$NON-NLS-1$

	private Messages() {
	}

	/** The message of the bundle under key, with its params filled in; "" when the bundle lacks the key. */
	public static String getString(String key, Object... params) {
		try {
			// MessageFormat reads single quotes as quoting, so a literal apostrophe in a message
			// must be written as two.
			return MessageFormat.format(RESOURCE_BUNDLE.getString(key), params);
		} catch (MissingResourceException e) {
			return ""; //$NON-NLS-1$
		}
	}
}
