/*
 * Tests AbstractRuntimeParser through a small subclass that runs a shell script under
 * ScriptRuntime and stores the key=value lines of its standard output. The tests expect both
 * standard output and standard error to be read, a process that outlives its output to be stopped,
 * a long standard error not to block standard output, and a timeout or a missing command to raise
 * CollectorException. They also check the static key, value and row splitters.
 */
package any.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

public class AbstractRuntimeParserTest {

	/** Reads key=value lines from standard output, at most maxLines of them. */
	static class KeyValueParser extends AbstractRuntimeParser {
		Hashtable values = new Hashtable();
		int maxLines;

		KeyValueParser(String script, int timeout, int maxLines) {
			super(new ScriptRuntime(new String[] {"/bin/sh", "-c", script}, timeout));
			this.maxLines = maxLines;
		}

		/**
		 * The line count is checked before readLine, so after maxLines lines no further line is
		 * consumed and parsing can end while the process still runs.
		 */
		protected void parseStdOut(InternalBufferedReader data) throws IOException {
			String line;
			while (data.getLineNumber() < maxLines && (line = data.readLine()) != null) {
				values.put(getKey(line, "="), getValue(line, "="));
			}
		}
	}

	@Test
	public void parsesStandardOutputAndError() throws Exception {
		// For ' b = 2=3 ' the expected key is "b" and value "2=3": the line splits at the first
		// "=" only, and both sides are trimmed.
		KeyValueParser parser = new KeyValueParser("echo a=1; echo ' b = 2=3 '; echo oops >&2", 10, 10);
		parser.runAndParse();
		assertEquals("1", parser.values.get("a"));
		assertEquals("2=3", parser.values.get("b"));
		assertEquals("oops", parser.getErrorMessage());
	}

	@Test
	public void encodingVariantStopsAProcessThatOutlivesItsOutput() throws Exception {
		// With maxLines 1 the parser stops after "a=1" while sleep 60 keeps the output open. The
		// 10-second bound is below the 30-second timeout, so the test shows the process is stopped
		// once parsing ends, not when the timeout runs out.
		KeyValueParser parser = new KeyValueParser("echo a=1; exec sleep 60", 30, 1);
		long start = System.currentTimeMillis();
		parser.runAndParse("UTF-8");
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertEquals("1", parser.values.get("a"));
	}

	@Test(timeout = 20000)
	public void readsStandardOutputPastALongStandardError() throws Exception {
		// Writes 50000 lines of "e" to standard error before standard output gets a line. The
		// expected error length of 50000, one character per line, shows the lines are kept without
		// their line breaks. The test timeout catches a hang if standard error is not drained
		// while standard output waits.
		String script = "yes e | head -n 50000 >&2; echo a=1";
		KeyValueParser parser = new KeyValueParser(script, 10, 10);
		parser.runAndParse();
		assertEquals("1", parser.values.get("a"));
		assertEquals(50000, parser.getErrorMessage().length());
		parser = new KeyValueParser(script, 10, 10);
		parser.runAndParse("UTF-8");
		assertEquals("1", parser.values.get("a"));
	}

	@Test
	public void failsOnTimeoutAndOnAMissingCommand() throws Exception {
		try {
			// Both streams are closed and the script sleeps past the 1-second timeout, so a
			// CollectorException is expected from the timeout.
			new KeyValueParser("exec >&- 2>&-; sleep 5", 1, 10).runAndParse();
			fail("timeout");
		} catch (CollectorException expected) {
		}
		try {
			// ScriptRuntime.start wraps the IOException from exec in a CollectorException with ID
			// HCVHC0006E, which is what the message is expected to start with.
			new AbstractRuntimeParser(new ScriptRuntime(new String[] {"/no/such/command"}, 1)) {
				protected void parseStdOut(InternalBufferedReader data) {
				}
			}.runAndParse();
			fail("missing command");
		} catch (CollectorException expected) {
			assertTrue(expected.getMessage().startsWith("HCVHC0006E"));
		}
	}

	@Test
	public void splitsKeysValuesAndRows() {
		assertEquals("a", AbstractRuntimeParser.getKey("a=b=c", "="));
		assertEquals("b=c", AbstractRuntimeParser.getValue("a=b=c", "="));
		assertNull(AbstractRuntimeParser.getValue("a", "="));
		// An empty key before the separator is expected to give null, just as a line with no
		// separator gives a null value.
		assertNull(AbstractRuntimeParser.getKey("=b", "="));
		// An empty field between separators becomes null, and a trailing separator adds no field,
		// as the next assertion shows.
		assertArrayEquals(new String[] {"a", null, "b"}, AbstractRuntimeParser.getRow("a,,b", ","));
		assertArrayEquals(new String[] {"a"}, AbstractRuntimeParser.getRow("a,", ","));
	}
}
