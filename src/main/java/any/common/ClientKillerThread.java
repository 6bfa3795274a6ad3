package any.common;

import com.ibm.jac.CollectorV2;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

import unix.multi.ShadowV2;

/**
 * A thread that is waiting for a timeout and then writes the 'shutdown' file into the client directory. The purpose
 * is to create the thread that will do the 'delayed suicide' of the client if it is not killer from the outside. 
 */
public class ClientKillerThread extends Thread {
    
    /**
     * Relative path, resolved against the process working directory.
     */
    public static final String SHUTDOWN_FILE_NAME = "shutdown";
    
    /* The link to the parent collector. */
    private CollectorV2 parentCollector;
    
    /* The timeout before the shutdown procedure is executed. */
    private int timeout;
    
    /* Our log file. */
    private Logger logger;
    
    /**
     * Create the new object of this class. 
     * 
     * @param parentCollector The parent collector. 
     * @param shutdownTimeout The timeout before the shutdown procedure is executed.
     */
    public ClientKillerThread(CollectorV2 parentCollector, int shutdownTimeout) {
        // The name carries the timeout, e.g. "any.common.ClientKillerThread-300".
        super(ClientKillerThread.class.getName() + "-" + shutdownTimeout);
        this.parentCollector = parentCollector;
        timeout = shutdownTimeout;
        logger = ShadowV2.getLog();
    }
    
    /** The main procedure. 
     */
    public void run() {
        try {
            logger.info("Sleeping for " + timeout + " seconds.");
            // The timeout is in seconds; the product is a long so that it cannot overflow.
            Thread.sleep(timeout*1000L);
        } catch (InterruptedException e) {
            // We did not sleep long enough
            logger.warn(e);
        }
        // Now, let's do the shutdown
        logger.warn("Shutting the client down NOW!");
        // Also reached after an interrupt, so the file is written early rather than skipped;
        // createNewFile does nothing if the file already exists.
        try {
            (new File(SHUTDOWN_FILE_NAME)).createNewFile();
        } catch (IOException e) {
            logger.error("Cannot shutdown, reason: " + e);
        }
    }
    
    /**
     * Return the timeout before we start the client shutdown.
     * 
     * @return int The timeout before we start the client shutdown.
     */
    public int getTimeout() {
        return timeout;
    }
    
    /**
     * Sets the timeout for this thread. Only possible on the stopped thread.
     * 
     * @param timeout The new timeout.
     */
    public void setTimeout(int timeout) {
        // Only allowed before start() or after run() has ended.
        if (isAlive()) {
            throw new IllegalStateException("Cannot set timeout on the live thread.");
        }
        this.timeout = timeout;
    }
    
    /**
     * @return Returns the parent collector. Can only be set on a stopped thread.
     */
    public CollectorV2 getParentCollector() {
        return parentCollector;
    }
    
    /**
     * @param parentCollector The parent collector to set. 
     */
    public void setParentCollector(CollectorV2 parentCollector) {
        if (isAlive()) {
            throw new IllegalStateException("Cannot set the parent collector on the live thread.");
        }
        this.parentCollector = parentCollector;
    }

}
