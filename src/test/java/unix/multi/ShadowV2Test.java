/*
 * Runs ShadowV2 against the real /etc/shadow, so the test needs read access to that file. It
 * expects one UNIX_SHADOW_V1 message with one seven-field row per entry, in file order, with the
 * user name first. A second test expects ShadowV2test to keep the columns of ShadowV2 but to use
 * the table name UNIX_SHADOW_T1 in both getTables and executeV2.
 */
package unix.multi;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.CollectorV2.CollectorTable;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

import org.junit.Test;

public class ShadowV2Test {

	@Test
	public void collectsOneRowPerShadowEntry() throws Exception {
		Vector users = new Vector();
		BufferedReader reader = new BufferedReader(new FileReader("/etc/shadow"));
		for (String line; (line = reader.readLine()) != null;) {
			line = line.trim();
			// Blank lines and lines starting with '#', '+' or '-' are left out here, so the parser
			// ShadowV2 builds with false must skip them too, or the row counts differ.
			if (line.length() > 0 && "#+-".indexOf(line.charAt(0)) == -1) {
				users.add(line.substring(0, line.indexOf(':')));
			}
		}
		reader.close();

		Message[] messages = new ShadowV2().executeV2();
		assertEquals(1, messages.length);
		assertEquals("UNIX_SHADOW_V1", messages[0].getTable());
		Vector rows = messages[0].getRows();
		assertEquals(users.size(), rows.size());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(users.get(i), ((Object[]) rows.get(i))[0]);
			// The nine shadow fields shrink to seven because ShadowV2's FIELDS drops the password
			// and the reserved field.
			assertEquals(7, ((Object[]) rows.get(i)).length);
		}
	}

	@Test
	public void testVariantRenamesTablesAndMessages() {
		CollectorTable stock = new ShadowV2().getTables()[0];
		CollectorTable[] tables = new ShadowV2test().getTables();
		assertEquals(1, tables.length);
		assertEquals("UNIX_SHADOW_T1", tables[0].getTableName());
		assertEquals(stock.getColumns().size(), tables[0].getColumns().size());
		for (int i = 0; i < stock.getColumns().size(); i++) {
			assertEquals(((CollectorTable.Column) stock.getColumns().get(i)).getName(),
					((CollectorTable.Column) tables[0].getColumns().get(i)).getName());
		}
		assertEquals("UNIX_SHADOW_T1", new ShadowV2test().executeV2()[0].getTable());
	}
}
