/*
 * Tests that InputFixableStreamReader decodes UTF-8, replaces each undecodable byte with '#' and
 * counts it, and that it hands back a complete line without waiting for the end of the stream.
 */
package any.common;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

public class InputFixableStreamReaderTest {

	@Test
	public void replacesAndCountsBadBytesAndKeepsTheRest() throws Exception {
		InputFixableStreamReader reader = new InputFixableStreamReader(
				new ByteArrayInputStream(new byte[] {'a', (byte) 0xC3, 'c', (byte) 0xFF, 'd'}), "UTF-8");
		assertEquals("a#c#d", new BufferedReader(reader).readLine());
		assertEquals(2, reader.getNumberOfErrors());
	}

	@Test(timeout = 5000)
	public void returnsALineBeforeTheStreamEnds() throws Exception {
		PipedOutputStream out = new PipedOutputStream();
		BufferedReader reader = new BufferedReader(new InputFixableStreamReader(new PipedInputStream(out), "UTF-8"));
		// The pipe stays open and "sec" has no newline, so readLine can return "first" only if the
		// reader does not block trying to fill its buffer. The 5-second timeout turns such a hang
		// into a failure.
		out.write("first\nsec".getBytes("UTF-8"));
		assertEquals("first", reader.readLine());
	}
}
