package any.common;

import java.text.MessageFormat;

/**
 * The exception that the collectors and their helpers throw. A message with an ID reads as the ID,
 * a space and the default text formatted with its parameters.
 */
public class CollectorException extends Exception {

	public CollectorException(String message, Throwable cause) {
		super(message, cause);
	}

	public CollectorException(String messageId, String defaultMsg, Object[] params) {
		super(messageId + " " + MessageFormat.format(defaultMsg, params));
	}

	public CollectorException(String messageId, String catalog, String defaultMsg, Object[] params, Throwable cause) {
		super(messageId + " " + MessageFormat.format(defaultMsg, params), cause);
	}
}
