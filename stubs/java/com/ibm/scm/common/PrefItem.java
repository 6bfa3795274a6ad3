/*
 * Stand-in for the client program's PrefItem: one item of the client's preferences, a stanza and
 * a key. Each item made is registered, so that getInstance finds it.
 */
package com.ibm.scm.common;

import java.util.Vector;

public class PrefItem {
	private static Vector items = new Vector();

	private String stanza;
	private String key;

	public PrefItem(String stanza, String key) {
		this.stanza = stanza;
		this.key = key;
		items.add(this);
	}

	/**
	 * @return the registered item whose stanza and key match, ignoring case, or null.
	 */
	public static PrefItem getInstance(String stanza, String key) {
		for (int i = 0; i < items.size(); i++) {
			PrefItem item = (PrefItem) items.get(i);
			if (item.stanza.equalsIgnoreCase(stanza) && item.key.equalsIgnoreCase(key)) {
				return item;
			}
		}
		return null;
	}

	public String getKey() {
		return key;
	}

	public String getStanza() {
		return stanza;
	}
}
