/*
 * Stand-in for the collector framework's LocalizedException, which the client program supplies
 * at run time. The message is the key, a space, and the default text formatted with its parameters.
 */
package com.ibm.jac;

import java.text.MessageFormat;

public class LocalizedException extends Exception {

	public LocalizedException(String msgKey, String msgCatalog, String defaultMsg, Object[] params) {
		super(msgKey + " " + MessageFormat.format(defaultMsg, params));
	}
}
