/*
 * Stand-in for the collector framework's CollectorV2, which the client program supplies at run
 * time. Only the members that this project calls.
 */
package com.ibm.jac;

import java.util.Vector;

public abstract class CollectorV2 {

	public abstract CollectorTable[] getTables();

	public abstract Message[] executeV2();

	/** A table that a collector fills: a name and its columns. */
	public static class CollectorTable {
		private String tableName;
		private Vector columns = new Vector();

		public CollectorTable(String tableName) {
			this.tableName = tableName;
		}

		public String getTableName() {
			return tableName;
		}

		public Vector getColumns() {
			return columns;
		}

		public void addColumn(Column column) {
			columns.add(column);
		}

		/** A column: a name and a java.sql.Types value. */
		public static class Column {
			private String name;
			private int type;

			public Column(String name, int type) {
				this.name = name;
				this.type = type;
			}

			public String getName() {
				return name;
			}

			public int getType() {
				return type;
			}
		}
	}
}
