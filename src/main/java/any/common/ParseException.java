package any.common;

/**
 * Thrown when the output of a script cannot be parsed.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
