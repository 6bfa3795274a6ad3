/*
 * Logs errors by message ID: logError looks the ID up in a fixed table of two message texts, fills
 * {0}-style placeholders from the parameters, and writes the ID and the text at error level.
 */
package any.common;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Reusable logging utils
 */
public abstract class LogerUtils {
    protected static final String SPACE = " ";
    protected static final String COLON = ":";
    protected static final String EMPTY = "";

    private static final String HCVHC0008E = "HCVHC0008E";
    private static final String HCVHC0010E = "HCVHC0010E";

    private static Map messages = new Hashtable();

    static {
        messages.put(HCVHC0008E, "Required parameter {0} is missing.");
        messages.put(HCVHC0010E, "Parameter {0} cannot have more than one value.");
    }

    /**
     * can not instantiate
     *
     */
    private LogerUtils() {
    }


    /**
     * log error message<br>
     * <br>
     * @param aLogger logger to write to
     * @param aMessageID message ID
     * @param theParams message parameters
     *
     */
    public static void logError(Logger aLogger, final String aMessageID, final Object[] theParams) {
    	// An ID not in the table logs as the ID followed by a single space, e.g. "XYZ "; for
    	// HCVHC0010E with parameter x the line is "HCVHC0010E Parameter x cannot have more than
    	// one value."
    	String text = EMPTY;
        if (messages.containsKey(aMessageID)) {
            text=(String)messages.get(aMessageID);
            if (text.indexOf("{") != -1) {
                text = MessageFormat.format(text, theParams);
            }

        }
        aLogger.error(aMessageID + SPACE + text);
    }

}
