/*
 * Decodes a byte stream into chars with a decoder that reports bad input. On each decoding error
 * it returns a fixed replacement char, counts the error and goes on reading. Every byte the
 * decoder takes passes through an inner stream that records it in a RegenerationBuf, and a char
 * decoded without error clears that record. On an error, recreateReader drops the first recorded
 * byte, pushes the rest back into the PushbackInputStream and builds a fresh decoder over them.
 * Decoding then resumes one byte past where the failed char began.
 */
package any.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

import unix.multi.ShadowV2;

/** Special stream reader, with capability of reporting and fixing
*    invalid character in data stream.
*
*    The number of invalid chars could be checked by 
*    calling the hasError method,
*     and getNumberOfErrors method.  
*/
public class InputFixableStreamReader extends Reader{

	private final static char DEFAULT_BAD_CHAR_REPLACEMENT = '#';

	/**
	 * Sets both the pushback capacity of inStream and the RegenerationBuf size. A full record must
	 * fit back into the pushback stream, so the two must stay equal.
	 */
	private final static int REGENERATE_BUFLEN = 32;
	
	private char badCharReplecement;
	
	private InputStreamReader internalReader;
	
	private PushbackInputStream inStream;
	
	private RegenerationBuf regenerationBuf = new RegenerationBuf(); 
	
	private String encoding;
	
	private static Logger log = ShadowV2.getLog();
	private boolean streamLogger = false; // debug mode, save the raw stream from inStream. 
	private RawStreamLogger rawStreamLogger = new RawStreamLogger();
	
	private int numberOfErrors;
		
	public InputFixableStreamReader( InputStream in )
			throws IOException
	{
		this( in, DEFAULT_BAD_CHAR_REPLACEMENT );
	}

	public InputFixableStreamReader( InputStream in, char replacementChar )
			throws IOException
	{
		this.badCharReplecement = replacementChar;
		this.inStream = new PushbackInputStream( in, REGENERATE_BUFLEN );
		try {
			recreateReader();
		} catch (UnsupportedEncodingException ex) {
			System.out.println( "Unexpected exception: " );
			ex.printStackTrace();
		}
	}

	public InputFixableStreamReader( InputStream in, String enc )
			throws UnsupportedEncodingException, IOException
	{
		this( in, enc, DEFAULT_BAD_CHAR_REPLACEMENT );
	}

	public InputFixableStreamReader( InputStream in, String enc, char replacementChar )
			throws UnsupportedEncodingException, IOException
	{
		this.badCharReplecement = replacementChar;
		this.inStream = new PushbackInputStream( in, REGENERATE_BUFLEN );
		this.encoding = enc;
		recreateReader();
	}
	
	
	private void recreateReader()
			throws UnsupportedEncodingException, IOException
	{
		final PushbackInputStream myStr = inStream; 
		log.debug( "recreateReader: " + regenerationBuf );
		// Example: if bytes A B C are recorded when decoding fails, pop drops A and unread puts B
		// C back, so the new reader reads B first. On the first call from a constructor the record
		// is empty and nothing is pushed back.
		if( ! regenerationBuf.isEmpty() ) {
			regenerationBuf.pop(); // skip the bad char that cause to ERROR
			regenerationBuf.unread( myStr ); // regenerate the entire buffer
		}
		 
		InputStream ins = new InputStream() {

			// Hands over at most one byte per call, so the decoder pulls bytes one at a time and
			// each one goes through read() below and into the record.
			public int read(byte[] b, int off, int len)
				throws IOException
			{
				if(len > 0) {
					int c = read();
					if(c == -1) return -1;
					b[off] = (byte) c;
					return 1;
				}
				else return 0;
			}
			
			public int read()
					throws IOException
			{
				int ch = myStr.read();
				regenerationBuf.push( ch );
				if( streamLogger && ch >= 0 )
					rawStreamLogger.save((byte)ch);
				return ch;
			}
			
			public void close() throws IOException {
				myStr.close();
				super.close();
			}
		};
		
		// A decoder built here reports malformed input instead of replacing it silently.
		if( encoding != null ) {
			internalReader = new InputStreamReader( ins, Charset.forName( encoding ).newDecoder() );
		}
		else {
			// use the default encoding
			internalReader = new InputStreamReader( ins, Charset.defaultCharset().newDecoder() );
		}
	}

	public int read( char[] cbuf, int off, int len )
			throws IOException
	{
		if(len == 0) {
			return 0;
		}

		int c = read();
		if(c == -1) return -1;
		// Reading char by char sends each char through the recovery in read(); it stops when no
		// more input is waiting, so a pipe or socket is not read until it fills the buffer.
		cbuf[off++] = (char)c;

		int read = 1;
		for(; read < len; read++) {
			if( inStream.available() <= 0 && ! internalReader.ready() ) break;
			c = read();
			if(c == -1) break;
			cbuf[off++] = (char)c;
		}
		return read;
	}

	public int read()
			throws IOException
	{
		try {
			int ret = internalReader.read();
			// A cleanly decoded char ends the record, so a later error pushes back only bytes read
			// after this char.
			regenerationBuf.reset();
			return ret;
		} catch( CharacterCodingException ex ) {
			log.debug( "Fixable stream error: " + ex.toString() );
			numberOfErrors++;
			// The replacement char stands in for the malformed sequence; the new reader starts on
			// the pushed-back bytes at the next call.
			recreateReader();
			return badCharReplecement;
		}
	}

	public String getEncoding()
	{
		return internalReader.getEncoding();
	}

	public boolean ready()
			throws IOException
	{
		return internalReader.ready();
	}

	public void close()
			throws IOException
	{
		internalReader.close();
		if( streamLogger ) {
			rawStreamLogger.close();
		}
	}
	
	public int getNumberOfErrors() {
		return numberOfErrors;
	}
	
	public boolean hasError() {
		return numberOfErrors != 0;
	}
	
	
	static class RegenerationBuf {
		private int BUFLEN = REGENERATE_BUFLEN;
		private byte [] tempStreamBuf = new byte[BUFLEN];
		private int tempStreamBufEnd = 0;
		private int tempStreamBufStart = 0;
		
		public void unread( PushbackInputStream is )
				throws IOException
		{
			if( ! this.isEmpty() ) {
				is.unread( tempStreamBuf, tempStreamBufStart,
						tempStreamBufEnd - tempStreamBufStart );
				log.debug( "UNREAD " + (tempStreamBufEnd - tempStreamBufStart ) + " bytes" );
				this.reset();
			}
		}
		public void push( int chr ) {
			// The record holds the bytes from start to end. When end reaches the array end, the
			// live bytes move to the front; if none were popped it throws instead, so reading more
			// than 32 bytes without a decoded char or an error is a RuntimeException.
			if( tempStreamBufEnd >= BUFLEN ) {
				if( tempStreamBufStart == 0 )
					throw new RuntimeException( "Exceed buffer length" );
				System.arraycopy(
					tempStreamBuf, tempStreamBufStart, tempStreamBuf, 0,
					tempStreamBufEnd - tempStreamBufStart );
				tempStreamBufEnd -= tempStreamBufStart;
				tempStreamBufStart = 0;
			}
			tempStreamBuf[tempStreamBufEnd++] = (byte)chr;
		}
		public int pop() {
			if( isEmpty() )
				throw new RuntimeException( "Empty buffer" );
			int ret = tempStreamBuf[tempStreamBufStart++];
			if( isEmpty() ) {
				tempStreamBufEnd = 0;
				tempStreamBufStart = 0;
			}
			return ret;
		}
		public void reset() {
			tempStreamBufEnd = 0;
			tempStreamBufStart = 0;
		}
		/**
		 * Check whether the buffer holds no bytes
		 * @return true if the buffer is empty
		 */
		public boolean isEmpty() {
			return tempStreamBufStart >= tempStreamBufEnd;
		}
		public String toString() {
			return "start="+tempStreamBufStart + "  end=" + tempStreamBufEnd;
		}
	}

	/**
	 * Collects raw bytes in 1024-byte chunks and writes each chunk to the debug log when it is
	 * full and on close, turning the bytes into text with the platform default charset.
	 */
	static class RawStreamLogger {
		private static final int BUFLEN = 1024;
		private byte [] buf = new byte[BUFLEN];
		private int length;
		
		public void save( byte b ) {
			if( length >= BUFLEN )
				flush();
			buf[length++] = b;
		}
		
		public void flush() {
			if( length > 0 ) {
				log.debug( "Input stream \n---\n" + new String(buf,0,length) + "\n---" );
				length = 0;
			}
		}
		
		public void close() {
			flush();
		}
	}

}
