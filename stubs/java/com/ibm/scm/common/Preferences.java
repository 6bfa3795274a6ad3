/*
 * Stand-in for the client program's Preferences: the entries of a client.pref file, "[stanza]"
 * header lines with "key=value" lines beneath them, kept in file order and written back the same way.
 */
package com.ibm.scm.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Preferences {
	/* stanza name to its entries, key to value, both in file order */
	private Map stanzas = new LinkedHashMap();

	/**
	 * @param prefClass The class that holds the known items; loading it registered them.
	 */
	public Preferences(Class prefClass) {
	}

	public void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		Map entries = null;
		for (String line; (line = reader.readLine()) != null;) {
			line = line.trim();
			int idx = line.indexOf('=');
			if (line.startsWith("[") && line.endsWith("]")) {
				entries = entries(line.substring(1, line.length() - 1).trim());
			} else if (entries != null && idx > 0) {
				entries.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
			}
		}
	}

	public String get(PrefItem item) {
		Map entries = (Map) stanzas.get(item.getStanza());
		return entries == null ? null : (String) entries.get(item.getKey());
	}

	public void put(PrefItem item, String value) {
		entries(item.getStanza()).put(item.getKey(), value);
	}

	public void store(OutputStream out) throws IOException {
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		for (Iterator s = stanzas.entrySet().iterator(); s.hasNext();) {
			Map.Entry stanza = (Map.Entry) s.next();
			writer.write("[" + stanza.getKey() + "]\n");
			for (Iterator e = ((Map) stanza.getValue()).entrySet().iterator(); e.hasNext();) {
				Map.Entry entry = (Map.Entry) e.next();
				writer.write(entry.getKey() + "=" + entry.getValue() + "\n");
			}
		}
		writer.flush();
	}

	private Map entries(String stanza) {
		Map entries = (Map) stanzas.get(stanza);
		if (entries == null) {
			entries = new LinkedHashMap();
			stanzas.put(stanza, entries);
		}
		return entries;
	}
}
