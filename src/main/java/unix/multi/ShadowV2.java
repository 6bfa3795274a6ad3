package unix.multi;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.IOException;
import java.sql.Types;

import org.apache.log4j.Logger;

import unix.utils.PasswdParser;

/**
 * Collects the password aging data of each user from /etc/shadow.
 */
public class ShadowV2 extends CollectorV2 {

	private static final String SHADOW_FILE = "/etc/shadow";
	private static final String TABLE_NAME = "UNIX_SHADOW_V1";
	private static final String[] COLUMNS = {"USER_NAME", "LAST_CHANGE", "MIN_DAYS", "MAX_DAYS",
			"WARN_DAYS", "INACTIVE_DAYS", "EXPIRE_DATE"};
	/** The fields of a shadow entry that are collected: all but the password and the reserved one. */
	private static final int[] FIELDS = {0, 2, 3, 4, 5, 6, 7};

	private static final Logger log = Logger.getLogger(ShadowV2.class);

	/**
	 * @return the logger of all the collectors and their helpers.
	 */
	public static Logger getLog() {
		return log;
	}

	public CollectorTable[] getTables() {
		CollectorTable table = new CollectorTable(TABLE_NAME);
		for (int i = 0; i < COLUMNS.length; i++) {
			table.addColumn(new CollectorTable.Column(COLUMNS[i], Types.VARCHAR));
		}
		return new CollectorTable[] {table};
	}

	public Message[] executeV2() {
		Message message = new Message(TABLE_NAME);
		try {
			PasswdParser parser = new PasswdParser(SHADOW_FILE, 9, false);
			while (parser.hasNext()) {
				String[] entry = parser.nextEntry(true);
				Object[] row = new Object[FIELDS.length];
				for (int i = 0; i < FIELDS.length; i++) {
					row[i] = entry[FIELDS[i]];
				}
				message.addRow(row);
			}
		} catch (IOException e) {
			log.error("Cannot read " + SHADOW_FILE + ": " + e);
			Message error = new Message("ERROR_LOG");
			error.addRow(new Object[] {"HCVHC0001E", "An error occurred opening the file " + SHADOW_FILE + "."});
			return new Message[] {error};
		}
		return new Message[] {message};
	}
}
