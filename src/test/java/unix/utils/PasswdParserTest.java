/*
 * Tests PasswdParser on temporary files. Comments, blank lines and, unless the third argument is
 * true, '+' lines are skipped. A short line is padded with nulls up to the column count, and a
 * group file is cut to its first four fields.
 */
package unix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class PasswdParserTest {

	private File write(String text) throws Exception {
		File file = File.createTempFile("passwd", ".txt");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
		return file;
	}

	@Test
	public void skipsCommentsBlankAndNisLinesAndPadsShortLines() throws Exception {
		File file = write("# comment\n\nroot:x:0:0:root:/root:/bin/sh\n+nis::::::\nshort:x\n");
		// With 0 as the column count each entry is expected to have seven fields, the passwd
		// layout.
		PasswdParser parser = new PasswdParser(file.getPath(), 0, false);
		assertArrayEquals(new String[] {"root", "x", "0", "0", "root", "/root", "/bin/sh"}, parser.nextEntry());
		// "short:x" has two fields, so the other five are null, while the empty fields of a line
		// that has them are "" as in the "+nis" entry.
		assertArrayEquals(new String[] {"short", "x", null, null, null, null, null}, parser.nextEntry());
		assertFalse(parser.hasNext());

		parser = new PasswdParser(file.getPath(), 0, true);
		// The first entry is root again, so the next call returns the "+nis" line that true keeps.
		parser.nextEntry();
		assertArrayEquals(new String[] {"+nis", "", "", "", "", "", ""}, parser.nextEntry());
	}

	@Test
	public void readsFourColumnsOfAGroupFile() throws Exception {
		File file = write("wheel:x:10:root,adm:extra\n");
		PasswdParser parser = new PasswdParser(file.getPath(), PasswdParser.MAX_COLUMNS_GROUP, false);
		// The fifth field "extra" is expected to be dropped at MAX_COLUMNS_GROUP columns.
		assertArrayEquals(new String[] {"wheel", "x", "10", "root,adm"}, parser.nextEntry());
	}
}
