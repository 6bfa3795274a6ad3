package any.common;

import com.ibm.jac.CollectorV2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

import unix.multi.ShadowV2;

/**
 * A helper class for updating preferences in the client.pref file.
 *
 */
public class ClientPrefUpdater {

	//Name of the standard messages catalog
	private static final String MESSAGES_CATALOG = "com.ibm.jac.msg.CollectorMessages"; //$NON-NLS-1$

    /**
     * Relative path, resolved against the process working directory; both read and write use it.
     */
    public static final String CLIENT_PREF = "client.pref";
	
	/**
	 * Update a preference item in the client.pref file.
	 * 
	 * @param stanza The name of the stanza.
	 * @param key The name of the key.
	 * @param value The new value of the preference.
	 * @param parent The calling collector.
	 * @return the previous value of the preference.
	 * @throws CollectorException if the update fails, or if the preference does not exist.
	 */
	public static String updatePrefItem(String stanza, String key, String value, CollectorV2 parent) throws CollectorException {
		// Looks up the item for stanza and key, rejects unknown ones, then delegates the file
		// update.
		try {
			/* The preference classes are accessed through reflection; the ClientPref class
			 * is loaded with the class loader of this class.
			 */
			Class.forName("com.ibm.scm.client.ClientPref", true, ClientPrefUpdater.class.getClassLoader());
			Class prefItemClass = Class.forName("com.ibm.scm.common.PrefItem");
			
			Method getInstanceMethod = prefItemClass.getMethod("getInstance", new Class[]{String.class, String.class});
			// getInstance is invoked as a static method, so the target argument is ignored by
			// reflection.
			Object prefItemObject = getInstanceMethod.invoke(prefItemClass, new Object[] {stanza, key});
			Method getKeyMethod = prefItemClass.getMethod("getKey", new Class[] {});
			if (prefItemObject == null) {
				// The preferences services is not aware about that preference
				reportUnsupportedPreference(stanza, key, parent);
			}
			else {
				// The preference exists to the point of having an object
				Object keyNameObj = getKeyMethod.invoke(prefItemObject, new Object[] {});
				// An item whose key differs from the requested one is rejected just like a missing
				// item.
				if ((keyNameObj == null) || (!key.equals(keyNameObj.toString()))) {
					// .. but getKey does not return what we expect (this is not the real item, probably a default, do not trust it)
					reportUnsupportedPreference(stanza, key, parent);
				}
			}
			// Reached only with a non-null item whose key matches, because
			// reportUnsupportedPreference always throws.
			return updatePrefItem(prefItemObject, value, parent);	
			
		}
		catch (ClassNotFoundException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		}
		catch (SecurityException se) {
			throw new CollectorException("Unexpected fatal exception", se);
		}
		catch (NoSuchMethodException nsme) {
			throw new CollectorException("Unexpected fatal exception", nsme);
		}
		catch (IllegalArgumentException iare) {
			throw new CollectorException("Unexpected fatal exception", iare);
		}
		catch (IllegalAccessException iae) {
			throw new CollectorException("Unexpected fatal exception", iae);
		} catch (InvocationTargetException ite) {
			// This will come bcz of the missused API, or because of a mismatch
			// between the header of the method and the call.
			throw new CollectorException("Unexpected fatal exception", ite);
		}
	}

	/**
	 * Log the preference that cannot be set and fail.
	 * 
	 * @param stanza The stanza name that is invalid. 
	 * @param key The key name that is invalid.
	 * @param parent The calling collector.
	 * @throws CollectorException with HCVHC0008E message
	 */
	private static void reportUnsupportedPreference(String stanza, String key, CollectorV2 parent) throws CollectorException {
		// Always throws, after logging the stanza and key.
		Logger logger = ShadowV2.getLog();
		logger.error("Cannot find the preference key '" + key + "' (stanza '" + stanza + "') in the client.pref file.");
		throw new CollectorException("HCVHC0008E", "Required parameter {0} is missing."
				,new Object[] {"[" + stanza + "] " + key });
	}
	
	
	/**
	 * Update a preference item in the client.pref file.
	 * 
	 * @param prefItem The preference item obtained with the getInstance method.
	 * @param value The value to be set.
	 * @param parent The calling collector.
	 * @return the previous value of that preference.
	 * @throws CollectorException If it is not possible to update the preference for some reason.
	 */
	public static String updatePrefItem(Object prefItem, String value, CollectorV2 parent) throws CollectorException {
		// Reads the whole client.pref, changes one item in memory, then rewrites the whole file;
		// returns null when the item had no previous value.
		String previousValue = null;
		Logger logger = ShadowV2.getLog();
		// As these classes are loaded by our own class loader, we cannot access them in a straight way.
		// We have to perform the reflections using the public APIs
		// We prepare the methods in this region
		Object preferencesObject = null;

		Method loadMethod = null;
        Method getMethod = null;
        Method putMethod = null;
        Method storeMethod = null;
        
        InputStream fIS = null;

		try {
			Class prefItemClass = Class.forName("com.ibm.scm.common.PrefItem");
		
			// The ClientPref class is given to the Preferences constructor, which builds the
			// preferences for it.
			Class clientPrefClass = Class.forName("com.ibm.scm.client.ClientPref", true, ClientPrefUpdater.class.getClassLoader());
			Class preferencesClass = Class.forName("com.ibm.scm.common.Preferences");
			
			Constructor prefConstructor = preferencesClass.getConstructor(new Class[] {Class.class});
			preferencesObject = prefConstructor.newInstance(new Object[] {clientPrefClass});
			
			loadMethod = preferencesClass.getMethod("load", new Class[] {InputStream.class});
			getMethod = preferencesClass.getMethod("get", new Class[] {prefItemClass});
			putMethod = preferencesClass.getMethod("put", new Class[] {prefItemClass, String.class});
			storeMethod = preferencesClass.getMethod("store", new Class[] {OutputStream.class});
			
			// And this is where we do real work
			logger.debug("Loading the 'client.pref' file.");
			fIS = new FileInputStream(CLIENT_PREF);
			// The file must be loaded before get, so the previous value reflects the file and
			// store later rewrites every other entry.
			loadMethod.invoke(preferencesObject, new Object[] {fIS});
			Object previousValueObj = getMethod.invoke(preferencesObject, new Object[] {prefItem});
			if (previousValueObj != null) {
				previousValue = previousValueObj.toString();
			}
			// Changes the in-memory preferences only; nothing reaches the file until store below.
			putMethod.invoke(preferencesObject, new Object[] {prefItem, value});
			logger.debug("Loaded the 'client.pref' file.");
			logger.info("Previous value of the preference: " + previousValue);
		} catch (ClassNotFoundException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (SecurityException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (NoSuchMethodException e) {
			// Most probably, you invoke some non-existing method on some object
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IllegalArgumentException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (InstantiationException e) {
			// Unable to invoke 'new'
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IOException ioe) {
			// Most likely, we cannot read the file
			logger.debug("Cannot open the 'client.pref' file for reading, cause: " + ioe);
			throw new CollectorException("HCVHC0023W", MESSAGES_CATALOG,
					"An error occurred reading the file {0}.",
					new Object[]{CLIENT_PREF},
					ioe);
		} catch (IllegalAccessException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (InvocationTargetException e) {
			// This will come bcz of the missused API, or because of a mismatch
			// between the header of the method and the call.
			throw new CollectorException("Unexpected fatal exception", e);
		} finally {
			// Close errors are ignored, including fIS still being null when the failure came
			// before the file was opened.
			try { fIS.close(); } catch (Exception e) { };
		}
		
		OutputStream fOS = null;
		try {
			logger.debug("Saving the 'client.pref' file.");
			// The output file is opened only after the input stream is closed; opening it
			// truncates client.pref before store writes the new content.
			fOS = new FileOutputStream(CLIENT_PREF);
			storeMethod.invoke(preferencesObject, new Object[] {fOS});
			logger.debug("The 'client.pref' file saved.");
		} catch (IOException ioe) {
			// Most likely, we cannot write to the file
			logger.debug("Cannot save the 'client.pref' file, cause: " + ioe);
			throw new CollectorException(
					"HCVHC0001E",
	                MESSAGES_CATALOG,
	                "An error occurred opening the file {0}.",
	                new Object[]{CLIENT_PREF},
	                ioe);
		} catch (IllegalArgumentException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (IllegalAccessException e) {
			throw new CollectorException("Unexpected fatal exception", e);
		} catch (InvocationTargetException e) {
			// This will come bcz of the missused API, or because of a mismatch
			// between the header of the method and the call.
			throw new CollectorException("Unexpected fatal exception", e);
		} finally {
			try { fOS.close(); } catch (Exception e) { };
		}
		
		return previousValue;
	}

}
