package any.common;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Runs a command as a process; join waits for it at most timeout seconds and then destroys it.
 */
public class ScriptRuntime {

	private static final String MESSAGES_CATALOG = "com.ibm.jac.msg.CollectorMessages"; //$NON-NLS-1$

	private String[] command;
	private int timeout;
	private Process process = null;
	private boolean cleanlyFinished = false;

	/**
	 * @param command The command and its arguments.
	 * @param timeout The time in seconds that join waits for the process.
	 */
	public ScriptRuntime(String[] command, int timeout) {
		this.command = command;
		this.timeout = timeout;
	}

	public void start() throws CollectorException {
		try {
			process = Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			throw new CollectorException("HCVHC0006E", MESSAGES_CATALOG,
					"An error occurred running the {0} command.", new Object[] {Arrays.asList(command)}, e);
		}
	}

	public Process getProcess() {
		return process;
	}

	/**
	 * Wait for the process at most timeout seconds, then destroy it if it still runs. A process
	 * that has to be destroyed fails the run unless it was marked cleanly finished before.
	 */
	public void join() throws CollectorException {
		if (process == null) {
			return;
		}
		boolean ended = false;
		try {
			ended = process.waitFor(timeout, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (ended) {
			setCleanlyFinished();
			return;
		}
		process.destroy();
		if (!cleanlyFinished) {
			throw new CollectorException("The command " + Arrays.asList(command) + " did not end within "
					+ timeout + " seconds.", null);
		}
	}

	public boolean isCleanlyFinished() {
		return cleanlyFinished;
	}

	public void setCleanlyFinished() {
		cleanlyFinished = true;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
