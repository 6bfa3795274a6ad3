/*
 * Stand-in for the client program's ClientPref: the client's known preference items. Loading the
 * class registers them.
 */
package com.ibm.scm.client;

import com.ibm.scm.common.PrefItem;

public class ClientPref {
	public static final PrefItem PORT = new PrefItem("client", "port");
	public static final PrefItem DEBUG = new PrefItem("client", "debug");
}
