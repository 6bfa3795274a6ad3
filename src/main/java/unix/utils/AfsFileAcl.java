package unix.utils;

import com.ibm.jac.LocalizedException;
import com.ibm.jac.utils.JL;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Level;

/**
 * Format of the command output: 
 * ----------------------------- 
 * Access list for /home/<user> is 
 * Normal rights: 
 * <user>:home rlidwka <user>:collector rlidwka 
 * <user>:REJECTALL r 
 * system:administrators rlidwka 
 * system:anyuser rl 
 * Negative rights: 
 */

public class AfsFileAcl {

    private static final String UNIX_SHELL = "/bin/sh";
    /**
     * LANG=C keeps the fs output in English, which the parser needs because it matches the "Access
     * list", "Normal rights" and "Negative rights" prefixes.
     */
    private static final String UNIX_LOCALE = "LANG=C";
    private static final String FS_COMMAND = "/usr/afsws/bin/fs listacl -path ";
    private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
    /**
     * The longest path list, in chars, that one fs call is given: the system takes no single
     * argument over 128 KiB, and a char may take 3 bytes.
     */
    private static final int MAX_PATHS_LENGTH = 30000;
	
    /**
     * Get the access lists that are set for the given files.
     *   
     *   Files that do not exist are logged and skipped; only files
     *   under /afs are checked. Returns null if no file qualifies.
     */ 
    public static Vector getFileRights(Vector filename) throws LocalizedException, InterruptedException {
        Vector files = new Vector();
        int fsize = filename.size();
        for (int i=0; i<fsize; i++){
            try{
                File fs = new File((String) filename.get(i));
                if(fs.exists()){
                    String file = fs.getAbsolutePath();
                    // This matches "/afs" anywhere in the absolute path, not only as its first
                    // segment; for example, /data/afs1/x also qualifies.
                    if (file.indexOf("/afs")!=-1){
                        files.add(file);
                    } 
                }else{
                    logMessage("HCVHC0011W", COMMON_MESSAGE_CATALOG, "File {0} does does not exist.", new Object[]{filename.get(i)});
                }
            } catch (Exception e){ }
        }
        // Returns null, not an empty Vector, when nothing qualifies, so callers must check for
        // null.
        if (files.size() > 0) return getACL(files);
        else return null;
    }

    /**
     * Get the access lists that are set for the given directories.
     *   
     *   Directories that do not exist are skipped; only directories
     *   under /afs are checked. Returns null if no directory qualifies.
     *   
     *   Calling this method will return an ACL for the files and directories 
     *   under the foldername.
     *   You must specify how many level down you want to retrieve. 
     */ 
    public static Vector getFolderRights(Vector foldername, int level) throws LocalizedException, InterruptedException {
        Vector files = new Vector();
        int fsize = foldername.size();
        for (int i=0; i<fsize; i++){
            try{
                File fs = new File((String) foldername.get(i));
                if(fs.exists() && fs.isDirectory()){
                    String file = fs.getAbsolutePath();
                    if (file.indexOf("/afs")!=-1){
                        files.add(file);
                        // The directory itself is already added; level 1 adds only its direct
                        // children.
                        addFiles(fs, files, level);
                    } 
                }
            } catch (Exception e){ }
        }
        if (files.size() > 0) return getACL(files);
        else return null;
    }

    /**
     * Get the access lists that are set for the given directories.
     *   
     *   Directories that do not exist are skipped; only directories
     *   under /afs are checked. Returns null if no directory qualifies.
     *   
     *   Calling this method will return an ACL for the files and directories 
     *   under the foldername.
     */ 
    public static Vector getFolderRights(Vector foldername) throws LocalizedException, InterruptedException {
        Vector files = new Vector();
        int fsize = foldername.size();
        for (int i=0; i<fsize; i++){
            try{
                File fs = new File((String) foldername.get(i));
                if(fs.exists() && fs.isDirectory()){
                    String file = fs.getAbsolutePath();
                    if (file.indexOf("/afs")!=-1){
                        files.add(file);
                        addFiles(fs, files);
                    } 
                }
            } catch (Exception e){ }
        }
        if (files.size() > 0) return getACL(files);
        else return null;
    }

    /**
     *  Go recursively through the folder, up to the given depth, and add
     *  all the files found to the vector 
     */ 
    private static void addFiles(File foldername, Vector files, int level){
        // A level of 0 or less adds nothing. Each step down uses one level, so level 2 adds
        // children and grandchildren.
        if(level>0){
            File[] filelist = foldername.listFiles();
            // A folder that cannot be read gives no listing.
            if(filelist == null) return;
            level--;
            for(int i=0; i<filelist.length; i++){
                if(filelist[i].isDirectory()){
                    files.add(filelist[i].getAbsolutePath());
                    addFiles(filelist[i], files, level);
                }else {
                    files.add(filelist[i].getAbsolutePath());  
                }
            }
        }
    }

    /**
     *  Go recursively through the folder and add all the files found
     *  to the vector 
     */ 
    private static void addFiles(File foldername, Vector files) throws IOException {
        File[] filelist = foldername.listFiles();
        // A folder that cannot be read gives no listing.
        if(filelist == null) return;
        String folder = foldername.getCanonicalPath() + File.separator;
        for(int i=0; i<filelist.length; i++){
            if(filelist[i].isDirectory()){
                files.add(filelist[i].getAbsolutePath());
                // A link back to this folder or one above it is not followed, else the walk
                // never ends.
                if(!folder.startsWith(filelist[i].getCanonicalPath() + File.separator))
                    addFiles(filelist[i], files);
            }else {
                files.add(filelist[i].getAbsolutePath());  
            }
        }
    }

    /**
     * Get the access lists that are set for the given files
     *
     * @param filename The files for which the search is done.
     */
    private static Vector getACL(Vector filename) throws LocalizedException, InterruptedException {
        Process   pid = null;
        BufferedReader pid_output = null;
        BufferedReader pid_error = null;
        String       line = null;
        String currentfile = null;
        String    username = null;
        String      rights  = null;
        AfsFileUserRights file_userrights = null;
        boolean isFile = false;
        boolean isNormal = false;
        boolean isNegative = false;
        Vector file_rights = new Vector();
        StringBuffer sb = new StringBuffer("");

        // A longer list is split in halves, each with its own fs call.
        if(filename.size() > 1 && filename.toString().length() > MAX_PATHS_LENGTH){
            int half = filename.size() / 2;
            file_rights = getACL(new Vector(filename.subList(0, half)));
            file_rights.addAll(getACL(new Vector(filename.subList(half, filename.size()))));
            return file_rights;
        }
        
        try{
            int i = 0;
            for(i=0; i<filename.size(); i++){
                // quote each path so the shell does not interpret it
                sb.append(" '").append(String.valueOf(filename.get(i)).replace("'", "'\\''")).append("'");
            }
            // All paths of the list go to one fs call, so the output is a sequence of per-path
            // blocks, each starting with an "Access list" line.
            String[] command = {UNIX_SHELL, "-c", UNIX_LOCALE + " " + FS_COMMAND + " " + sb.toString()};
            try {
                pid = Runtime.getRuntime().exec(command, null);
            } catch (Exception e) {
                throw new LocalizedException("HCVHC0006E", COMMON_MESSAGE_CATALOG, "An error occurred running the {0} command.", new Object[]{FS_COMMAND});
            }
            pid_output = new BufferedReader(new InputStreamReader(pid.getInputStream()));
            // Standard error is copied in its own thread, so a long error output cannot block fs
            // while standard output is read.
            final InputStream errors = pid.getErrorStream();
            final ByteArrayOutputStream err_buffer = new ByteArrayOutputStream();
            Thread err_reader = new Thread() {
                public void run() {
                    try {
                        for (int b; (b = errors.read()) != -1; ) err_buffer.write(b);
                    } catch (IOException e) { }
                }
            };
            err_reader.start();
            StringTokenizer st;
            while ((line = pid_output.readLine()) != null){
                line = line.trim();
                if (line.length() > 0){
                    st = new StringTokenizer(line);
                    if(line.startsWith("Access list")){
                        // A new header closes the previous path's record before another starts,
                        // and the section flags are reset.
                        if(isFile) {file_rights.add(file_userrights); file_userrights = null; isFile = false; isNormal = false; isNegative = false;}
                        // "Access list for <path> is": the fourth token is the path. A header with
                        // 3 or fewer tokens leaves isFile false, so its rights lines are dropped.
                        if(st.countTokens() > 3 ){
                            st.nextToken(); st.nextToken(); st.nextToken();
                            currentfile = st.nextToken();
                            file_userrights = new AfsFileUserRights(currentfile);
                            isFile = true;
                        }
                    }else if(line.startsWith("Normal rights")){
                        isNegative = false; isNormal = true;
                    }else if(line.startsWith("Negative rights")){
                        isNormal = false; isNegative = true;
                    } else{
                        // Only the first two tokens are read, so a line holding several
                        // name/rights pairs contributes only its first pair.
                        if(st.countTokens() > 1){
                            username = st.nextToken(); 
                            rights = st.nextToken();
                            // Rights lines that come before any section header are ignored.
                            if(isFile&&isNormal){
                                file_userrights.addNormalrights(username,rights);
                            } else if(isFile&&isNegative){
                                file_userrights.addNegativerights(username,rights);
                            }
                        }
                    }
                }              
            } 
            // The last block has no following header to close it, so it is added here.
            if(isFile) file_rights.add(file_userrights);
            
            // Get the return code...
            int rc = (pid.waitFor());
            err_reader.join();

			// A non-zero exit only logs stderr; records parsed so far are still returned.
			if ( (rc != 0) ) {
                pid_error = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(err_buffer.toByteArray())));
                String err_data;
                while ((err_data = pid_error.readLine()) != null) {
                    logMessage("HCVHC0033W", COMMON_MESSAGE_CATALOG, "The {0} command returned the following error message: {1}.", new Object[]{FS_COMMAND, err_data});
                }
            }
        } catch (IOException ioe) {
            throw new LocalizedException("HCVHC0007E", COMMON_MESSAGE_CATALOG, "An error occurred while reading the output from the {0} command.", new Object[]{FS_COMMAND});
        } finally{
            try {
                if (pid_output != null) pid_output.close();
                if (pid_error != null) pid_error.close();
                if (pid != null) pid.destroy();
            } catch (Exception e) { }
        }

        return file_rights;
    }

    private static final void logMessage(String msgKey, String msgCat, String defMsg, Object[] parms) {
        JL.message(Level.WARN, "unix.utils.AfsFileAcl", null, msgKey, msgCat, parms);
    }

}
