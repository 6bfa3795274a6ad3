/*
 * Stand-in for the collector framework's JL logging helper, which the client program supplies at
 * run time: logs the message key and its parameters to the log4j logger of the class.
 */
package com.ibm.jac.utils;

import java.util.Arrays;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class JL {

	public static void message(Level level, String className, String method, String msgKey, String msgCatalog, Object[] params) {
		Logger.getLogger(className).log(level, msgKey + " " + Arrays.asList(params));
	}
}
