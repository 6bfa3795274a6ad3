/*
 * Records the rendered text of LogerUtils.logError through an appender and expects the message ID,
 * a space, and the default text with its parameter filled in.
 */
package any.common;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogerUtilsTest {

	@Test
	public void logErrorFormatsTheMessage() {
		final StringBuffer logged = new StringBuffer();
		Logger logger = Logger.getLogger("LogerUtilsTest");
		logger.addAppender(new NullAppender() {
			public void doAppend(LoggingEvent event) {
				logged.append(event.getRenderedMessage());
			}
		});
		LogerUtils.logError(logger, "HCVHC0008E", new Object[] {"x"});
		assertEquals("HCVHC0008E Required parameter x is missing.", logged.toString());
	}
}
