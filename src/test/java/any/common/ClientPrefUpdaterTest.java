/*
 * Tests ClientPrefUpdater.updatePrefItem on a client.pref file written at CLIENT_PREF. A known
 * item should be replaced and its old value returned, with every other line kept in order. Unknown
 * keys should fail with HCVHC0008E, and a missing file with HCVHC0023W.
 */
package any.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class ClientPrefUpdaterTest {

	private static final File PREF = new File(ClientPrefUpdater.CLIENT_PREF);

	private void writePref() throws Exception {
		FileWriter writer = new FileWriter(PREF);
		// Two stanzas let the update test show that entries outside the changed item are written
		// back unchanged and in order.
		writer.write("[client]\nport=1950\ndebug=false\n[other]\nname=x\n");
		writer.close();
	}

	@Test
	public void updatesOnePreferenceAndKeepsTheRest() throws Exception {
		writePref();
		assertEquals("1950", ClientPrefUpdater.updatePrefItem("client", "port", "1951", null));
		assertEquals("[client]\nport=1951\ndebug=false\n[other]\nname=x\n",
				new String(Files.readAllBytes(PREF.toPath()), "UTF-8"));
	}

	@Test
	public void rejectsUnknownKeysAndAMissingFile() throws Exception {
		writePref();
		// Both keys are expected to fail with HCVHC0008E. "PORT" differs from the registered
		// "port" only in case.
		String[] keys = {"nosuchkey", "PORT"};
		for (int i = 0; i < keys.length; i++) {
			try {
				ClientPrefUpdater.updatePrefItem("client", keys[i], "1", null);
				fail(keys[i]);
			} catch (CollectorException expected) {
				assertTrue(expected.getMessage().startsWith("HCVHC0008E"));
			}
		}
		PREF.delete();
		try {
			ClientPrefUpdater.updatePrefItem("client", "port", "1", null);
			fail("missing file");
		} catch (CollectorException expected) {
			assertTrue(expected.getMessage().startsWith("HCVHC0023W"));
		}
	}
}
