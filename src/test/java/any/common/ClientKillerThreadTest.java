/*
 * Expects ClientKillerThread, started with a 1-second timeout, to reject a timeout change while it
 * is alive and to create the shutdown file once the timeout passes.
 */
package any.common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class ClientKillerThreadTest {

	@Test
	public void writesTheShutdownFileAfterItsTimeout() throws Exception {
		File shutdown = new File(ClientKillerThread.SHUTDOWN_FILE_NAME);
		// The file is deleted first, so the final exists check passes only if the thread wrote it.
		shutdown.delete();
		ClientKillerThread thread = new ClientKillerThread(null, 1);
		thread.start();
		try {
			thread.setTimeout(2);
			fail("live thread");
		} catch (IllegalStateException expected) {
		}
		thread.join(10000);
		assertTrue(shutdown.exists());
	}
}
