package any.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import unix.multi.ShadowV2;

/**
 * Starts a ScriptRuntime and passes its output streams to subclasses; the process is always joined
 * and its readers drained and closed, even when parsing fails.
 */
public abstract class AbstractRuntimeParser {

	private String errorMessage = null;
	private ScriptRuntime myScriptRuntime = null;
	private Logger log = null;
	
	public AbstractRuntimeParser(ScriptRuntime sr) {
		log = ShadowV2.getLog();
		this.myScriptRuntime = sr;		
	}
	
    public ScriptRuntime getScriptRuntime() {
        return myScriptRuntime;
    }

	/** run runtime and parse the output of the script
	 * 
	 * @throws ParseException
	 */
	public void runAndParse() throws ParseException, CollectorException {
		InternalBufferedReader stdout = null;
		InternalBufferedReader stderr = null;
		try {
			// first, start script execution
			myScriptRuntime.start();
			
			// then read script output
			stdout = new InternalBufferedReader(myScriptRuntime.getProcess().getInputStream());
			stderr = new InternalBufferedReader(myScriptRuntime.getProcess().getErrorStream());
			// Standard error is parsed in its own thread while standard output is, so a script that
			// fills the error pipe is not blocked; errorMessage is set once both are read.
			StdErrReader errReader = new StdErrReader(stderr, true);
			parseStdOut(stdout);
			errReader.finish();
		}
		catch (IOException ioe) {
			ParseException pe = new ParseException("An IOException occured during parsing: " + ioe.toString());
			log.error(pe);
			throw pe;
		}
		finally {
			// first, wait for process finished
			myScriptRuntime.join();
			// the process is finsh
			 closeAndClean(stdout);
			 closeAndClean(stderr);
		}
	}
	

	/**
	 * Read all data to the buffer... to aviod socket hang in process
	 * @param reader
	 */
	private void closeAndClean(InternalBufferedReader reader) {
		// Both readers may still be null if start() or getProcess() threw before they were
		// created.
		if( reader == null )
			return ;
		try {

			while( reader.readLine() != null );

		} catch (IOException e) {
			log.warn( e );
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}		
		}
	}
	
	/** run runtime and parse the output of the script
	 *  
	 * @param encoding
	 * @throws ParseException
	 */
	public void runAndParse(String encoding) throws ParseException, CollectorException {
		InternalBufferedReader stdout = null;
		InternalBufferedReader stderr = null;
		try {
			// first, start script execution
			myScriptRuntime.start();
			
			// then read script output
			stdout = new InternalBufferedReader(myScriptRuntime.getProcess().getInputStream(), encoding);
			new StdErrReader(new InternalBufferedReader(myScriptRuntime.getProcess().getErrorStream()), false);
			parseStdOut(stdout);
		}
		catch (IOException ioe) {
			ParseException pe = new ParseException("An IOException occured during parsing: " + ioe.toString());
			log.error(pe);
			throw pe;
		}
		finally {
			// This variant only drains standard error, so getErrorMessage stays null unless a
			// subclass sets it.
			log.debug( "process clean finsh:" + myScriptRuntime.isCleanlyFinished() );
			// Marking the run cleanly finished and shortening the timeout stops join from waiting
			// the full timeout when parsing ended early.
			if( ! myScriptRuntime.isCleanlyFinished() ) {
				// set expected result to any CleanlyFinished!
				// this process must be finsh anytime!
				myScriptRuntime.setCleanlyFinished();
				
				// reset the timeout to 1
				myScriptRuntime.setTimeout(1);
			}
			
			// then wait for script finishing 
			// if hang, it will be killed
			myScriptRuntime.join();
			// the process is finsh
			closeAndClean(stdout);
		}
	}
	

	/**
	 * Reads standard error in its own thread: parses it, or with parse false only drains and
	 * closes it.
	 */
	private class StdErrReader extends Thread {
		private InternalBufferedReader data;
		private boolean parse;
		private Exception failure = null;

		StdErrReader(InternalBufferedReader data, boolean parse) {
			this.data = data;
			this.parse = parse;
			start();
		}

		public void run() {
			try {
				if (parse) parseStdErr(data);
				else closeAndClean(data);
			} catch (IOException e) {
				failure = e;
			} catch (ParseException e) {
				failure = e;
			}
		}

		/** Waits for standard error to end, then throws what parsing it threw. */
		void finish() throws IOException, ParseException {
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (failure instanceof ParseException) throw (ParseException) failure;
			if (failure != null) throw (IOException) failure;
		}
	}

	protected abstract void parseStdOut(InternalBufferedReader data) throws IOException, ParseException;
	
	
	/**
	 * Lines are joined with no separator, so "a" and "b" become "ab".
	 */
	protected void parseStdErr (InternalBufferedReader data) throws IOException, ParseException {
		// read the whole standard error stream into the error message
		StringBuffer buf = new StringBuffer(512);
		String line;
		while ((line = data.readLine()) != null) {
			buf.append(line);
		}
		errorMessage = buf.toString();
		if (data.getLineNumber() > 0) log.debug("A " + data.getLineNumber() + " have been read from standard error stream");
	}
	
	
	public String getErrorMessage() {
		return errorMessage;
	}
	

	/** return part before first occurence of separator
	 * 
	 * @param line
	 * @param sep
	 */
	public static String getKey(String line, String sep) {
		// With a limit of 2, "a=b=c" and "=" give the fields "a" and "b=c", so the key is "a"; an empty
		// first field, as in "=b", gives null.
		String[] tab = splitString(line, sep, 2);
		if (tab.length == 0 || tab[0] == null) {
			return null;
		}
		else {
			return tab[0].trim();
		}
	}
	
	/** return part after first occcurence of separator
	 * 
	 * @param line
	 * @param sep
	 * @return
	 */
	public static String getValue(String line, String sep) {
		// For "a=b=c" this returns "b=c"; a line without the separator gives null.
		String[] tab = splitString(line, sep, 2);
		if (tab.length < 2) {
			return null;
		}
		else {
			return tab[1].trim();
		}
	}

	/** split line with separator function 
	 * 
	 * @param line
	 * @param sep
	 * @return
	 */
	public static String[] getRow(String line, String sep) {
		// No limit: "a,,b" gives "a", null, "b", while a trailing separator as in "a," adds no
		// element.
		return splitString(line, sep, 0);
	}
	
	/** split string between delimeters
	 * 
	 * @param s string with words divided by delimeters 
	 * @param delimiter Delimiters used for split string
	 * @param maxElements Maximal elements in string
	 * @return String[] array of words
	 */
	private static String[] splitString(String s, String delimiter, int maxElements) {
		StringTokenizer st = new StringTokenizer(s, delimiter, true);
        ArrayList tokens = new ArrayList();
        int count = 0;
        boolean delimiterWasLast = true;

        while (st.hasMoreTokens()) {
            // Once maxElements - 1 fields are taken, the rest of the line becomes the last field
            // unsplit, minus one leading separator.
            if (maxElements != 0 && count >= maxElements - 1) {
                // An empty delimiter set makes the tokenizer return the whole remainder as one
                // token.
                String rest = st.nextToken("");
                // if we add an entire substring again, the returned values
                // will not match individual values set with maxElements = 0
                if (rest.indexOf(delimiter) == 0) {
                    rest = rest.substring(delimiter.length());
                }
                tokens.add(rest);

                continue;
            }

            String token = st.nextToken();

            if (token.equals(delimiter)) {
                // Two separators in a row mean an empty field, stored as null.
                if (delimiterWasLast) {
                    // delimiters side by side
                    tokens.add(null);
                    count += 1;
                } else {
                    // ignore first delimiter
                    delimiterWasLast = true;
                }
            } else {
                delimiterWasLast = false;
            }

            if (!delimiterWasLast) {
                count += 1;
                tokens.add(token);
            }
        }

        // convert result from arraylist object to string array
        String[] result = new String[tokens.size()];

	    for (int i = 0; i < result.length; i++) {
			result[i] = (String)tokens.get(i);
		}
		return result;
	}

 	
 	/**
 	 * Counts the lines returned by readLine; a null at end of stream is not counted.
 	 */
 	public class InternalBufferedReader extends BufferedReader {
 		private int linesCount;
 		public int getLineNumber() {
 			return linesCount;
 		}
 		public InternalBufferedReader(InputStream in) {
 			// Without an encoding the platform default charset is used.
 			super(new InputStreamReader(in));
 			linesCount=0;
 		}
 		// Added for dealing with specified encoding
 		public InternalBufferedReader(InputStream in, String encoding) throws UnsupportedEncodingException{
 			super(new InputStreamReader(in,encoding));
 			linesCount=0;
 		}
 		public String readLine() throws IOException{
 			String line=super.readLine();
 			if (line!=null) linesCount++;
 			return line;
 		}
 	}
	
}
