/*
 * Stand-in for the collector framework's Message, which the client program supplies at run time:
 * the rows that a collector returns for one table.
 */
package com.ibm.jac;

import java.util.Vector;

public class Message {
	private String table;
	private Vector rows = new Vector();

	public Message(String table) {
		this.table = table;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public void addRow(Object[] row) {
		rows.add(row);
	}

	public Vector getRows() {
		return rows;
	}
}
