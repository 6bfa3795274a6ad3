package unix.utils;

import any.common.InputFixableStreamReader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/*
 * This class parses the contents of the specified file according to the number
 * of specified columns.
 * The default file is /etc/passwd, but if the filename parameter is not null
 * then the filename parameter is used.
 * The default number of columns is 7, for the 7 colon-delimeted values in the
 * /etc/passwd file.
 * The parser skips over blank lines and lines starting with '#' as the first
 * character. The parser also skips over lines starting with a '+' or '-'
 * (used by NIS) if the parseNISentries parameter is false.
 * Since this class is used to parse the '/etc/passwd' and '/etc/group' files,
 * any line that start with a '#' is treated as a comment line.
 * 
 * Each entry is returned as an array of exactly n columns.
 * If the number of columns in a line is LESS than the number of specified
 * columns, the remaining (trailing) columns will be null.
 * If the line has MORE columns than the specified number of columns, the
 * remaining (trailing) columns of the line are dropped.
 */
public class PasswdParser implements Iterator {
	
	public static final String FILENAME_DEFAULT = "/etc/passwd";
	public static final String FILENAME_GROUPS = "/etc/group";
	
	public static final int MAX_COLUMNS_PASSWD = 7;
	public static final int MAX_COLUMNS_GROUP = 4;
	// alias 
	public static final int MAX_COLUMNS = MAX_COLUMNS_PASSWD;
    
	public static final int COLUMN_PASSWD_USERNAME = 0;
	public static final int COLUMN_PASSWD_PASSWD = 1;

	public static final int COLUMN_PASSWD_UID = 2;
	public static final int COLUMN_PASSWD_GID = 3;
	public static final int COLUMN_PASSWD_GECOS = 4;
	public static final int COLUMN_PASSWD_HOMEDIR = 5;
	public static final int COLUMN_PASSWD_SHELL = 6;

	public static final int COLUMN_GROUP_GROUPNAME = 0;
	public static final int COLUMN_GROUP_PASSWD = 1;
	public static final int COLUMN_GROUP_GID = 2;
	public static final int COLUMN_GROUP_MEMBERS = 3;

	private static final String COMMENT_LINE = "#";
	private static final char SEPARARATOR_CHAR = ':';
	private static final String NIS_LINE_ALLOW = "+";
	private static final String NIS_LINE_DENY = "-";
	
	private String filename;
	private boolean parseNISentries;
	private Iterator lines;
	private String currentLine;
	private int maxColumns;
	
	/**
	 * Default constructor - opens the /etc/passwd file with 7 columns and
	 * disregards NIS entries (lines starting with '+', '-')
	 */
	public PasswdParser() throws IOException {
		// A null filename means /etc/passwd, and 0 columns means 7.
		this(null, 0, false);
	}
	
	/**
	 * Constructor that specifies the filename, the number of columns to parse,
	 * and the option for skipping over NIS entries (lines starting with '+', '-').
	 * 
	 * A file entry always has maxColumns columns; if it contains fewer separators ':',
	 * the trailing columns are null, and if it contains more, the extra columns
	 * are dropped.
	 * 
	 * @param filename Name of the file to parse (default is /etc/passwd).
	 * @param maxColumns Maximum number of columns to parse (default is 7).
	 * @param parseNISentries True if lines starting with '+', '-' need to be parsed,
	 * false otherwise.
	 */
	public PasswdParser(final String filename, final int maxColumns, final boolean parseNISentries) throws IOException {
		
		String fileToUse = filename;
		if (fileToUse == null) {
			fileToUse = FILENAME_DEFAULT;
		}
		
		int numbCols = maxColumns;
		if (maxColumns <= 0) {
			// Any value of zero or less, including negative ones, falls back to 7 columns.
			numbCols = MAX_COLUMNS;
		}
		
		this.filename = fileToUse;
		this.maxColumns = numbCols;
		this.parseNISentries = parseNISentries;
		
		parse();
	}


	/**
	 * The whole file is read at construction; later iteration works on these stored lines and does
	 * not see later changes to the file.
	 */
	private void parse() throws IOException {
		
		final Vector vlines = new Vector();
		final FileInputStream inputFile = new FileInputStream(filename);
		try {
			final BufferedReader reader = new BufferedReader(new InputFixableStreamReader(inputFile,'?'));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed before the comment and NIS checks, so "  #x" is skipped.
				// Whitespace inside fields is kept.
				line = line.trim();
				if (line.length() == 0 || line.startsWith(COMMENT_LINE)) {
					continue;
				}
				if (parseNISentries == false
						&& (line.startsWith(NIS_LINE_ALLOW) || line.startsWith(NIS_LINE_DENY))) {
					continue;
				}
				vlines.add(line);
			}
		}
		finally {
			lines = vlines.iterator();
			inputFile.close();
		}
	}
	
	
	private String[] getTokens(final String line) {
		final String[] arr = new String[maxColumns];
		int bIdx = 0;
		int idx = 0;
		int entryno = 0;
		// With 4 columns, "a:b" gives ["a","b",null,null] and "a:" gives ["a","",null,null]. With
		// 2 columns, "a:b:c" gives ["a","b"], so "c" is dropped.
		for (int col = 0; col < maxColumns; col++) {
			idx = line.indexOf(SEPARARATOR_CHAR, bIdx);
			if (idx < 0) {
				// done, add last entry
				arr[entryno] = line.substring(bIdx);
				break;
			}
			arr[entryno++] = line.substring(bIdx, idx);
			bIdx = idx + 1;
		}
		return arr;
	}

	public boolean hasNext() {
		return lines.hasNext();
	}

	public Object next() {
		// When the lines run out, this throws NoSuchElementException from the underlying iterator.
		// currentLine is set before tokenizing.
		currentLine = (String)lines.next(); 
		return getTokens(currentLine);
	}

	// aliases to get the next entry as an String[] rather than an Object
	public String[] nextEntry() {
		return (String[]) next();
	}
	
	public String[] nextEntry(final boolean trim) {
		if (trim == false) {
			return nextEntry();
		}
		else {
			String[] ret = nextEntry();
			// Trailing null columns stay null; only present fields are trimmed.
			for (int i = 0; i < ret.length; i++) {
				if (ret[i] != null) {
					ret[i] = ret[i].trim();
				}
			}
			return ret;
		}
	}
	
	/**
     * Remove operation is not supported by this Iterator.
     * 
     * @throws UnsupportedOperationException 
	 */    
	public void remove() {
		throw new UnsupportedOperationException();
	}

	public static String getDefaultFilename() {
		return FILENAME_DEFAULT;
	}
	
	public String getCurrentLine() {
		return currentLine;
	}
}
