/*
 * Stand-in for the part of the client program that loads a collector: creates the collector named
 * on the command line, prints its tables and columns, then the messages that executeV2 returns.
 */
package host;

import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

public class RunCollector {

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("usage: RunCollector <collector class name>");
			return;
		}
		BasicConfigurator.configure();
		CollectorV2 collector = (CollectorV2) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		CollectorV2.CollectorTable[] tables = collector.getTables();
		for (int i = 0; i < tables.length; i++) {
			System.out.println("table " + tables[i].getTableName());
			Vector columns = tables[i].getColumns();
			for (int j = 0; j < columns.size(); j++) {
				CollectorV2.CollectorTable.Column column = (CollectorV2.CollectorTable.Column) columns.get(j);
				System.out.println("  column " + column.getName() + " type " + column.getType());
			}
		}
		Message[] messages = collector.executeV2();
		for (int i = 0; i < messages.length; i++) {
			System.out.println("message " + messages[i].getTable());
			Vector rows = messages[i].getRows();
			for (int j = 0; j < rows.size(); j++) {
				System.out.println("  " + Arrays.asList((Object[]) rows.get(j)));
			}
		}
	}
}
