package unix.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import unix.multi.ShadowV2;

public class FileSystem{
	
	private static final String UNIX_SHELL = "/bin/sh";
    private static final String UNIX_LOCALE = "LANG=C";
	private static final String DF_LOCATION = "/bin/df";
	
	// constants used to get the right information out of the result array returned from the function
	public static final int FILENAME = 0;
	public static final int FILESYSTEM = 1;
	public static final int MOUNT_POINT = 2;
	
	private static String fileProcessed = null;
	private static Logger log = ShadowV2.getLog();
	
	// Function takes in a file name and returns an array with the file name, the filesystem
	// it resides on and the mount point. In order to access the correct piece of information within
	// the array, 3 constants exist above (FILENAME, FILESYSTEM and MOUNT_POINT)
	
	public static Object[] getFSData(String fileName, String osName){
		Process pid = null;
		BufferedReader pid_output = null;
		String line = null;
		Object[] result = null;
		fileProcessed = fileName;
		
		// namely, making sure we're not given a 'null' or empty value before continuing
		if (fileName == null || fileName.equals("")) return null;
		else{
			
			try{
				File file = new File(fileName);
				if(file == null || !file.exists()){
					log.info("File " + fileName + " does not exist.");
					return null;
				}
				
				String separator = "";
				if(osName.equalsIgnoreCase("AIX"))separator = "//////////////////////////";
				// prepare the command, escaping quotes in the path for the shell
				String[] command = {UNIX_SHELL, "-c", UNIX_LOCALE + " " + DF_LOCATION + " '" + file.getAbsolutePath().replace("'", "'\\''") + separator + "'"};
				pid = Runtime.getRuntime().exec(command, null);
				pid_output = new BufferedReader(new InputStreamReader(pid.getInputStream()));
           	    List output = new ArrayList();
           	    
				while ((line = pid_output.readLine()) != null) output.add(line);
				log.info("Command output: " + output.toString());

				// no output, nothing to parse
				if (output.size() == 0) return result;
				else {
					// skip the header line on AIX and Linux
					line = ""; 
					int i = 0;
					// On AIX and Linux, line 0 is the df header. All remaining lines are joined
					// with no separator and parsed as one record.
					if(osName.equalsIgnoreCase("AIX")|| osName.equalsIgnoreCase("LINUX")) i=1; 
					for (; i < output.size();i++) {
						line += (String)output.get(i);
					}

					// if the line is empty, there is nothing to parse
					if (line.trim().length() == 0) return result;
					else {
						String[] fsInfo = parseFSInfo(line, osName);
						if (fsInfo != null) {
							result = new Object[3];
							result[FILENAME] = file.getAbsolutePath();
							result[FILESYSTEM] = fsInfo[0];
							result[MOUNT_POINT] = fsInfo[1];
						}

						// Get the return code...
						int rc = (pid.waitFor());

						if ( (rc != 0) ) {
							log.info("HCVUU0005W, unix.utils.unixFileMessages, Unable to run the command.");
						}
					}
				}
			}catch(Exception e){
				// Any failure, including a parse error, leaves result null, because it is assigned
				// only after a successful parse.
				e.printStackTrace();
			}finally{
				try{
					if (pid_output != null) pid_output.close();
					if (pid != null) pid.destroy();
				}catch(Exception e){ }
			}
		}
	return result;
	}

	private static String[] parseFSInfo(String line,String osName){
		
		// given a string read from a df output, will parse out the filesystem and mount point
		
		String[] fsInfo = null;
		fsInfo = new String[2];
		// Example "/home (/dev/dsk/c0t0d0s7): 1234 blocks". Cutting at the last "):" leaves "/home
		// (/dev/dsk/c0t0d0s7", so fsInfo[0] is "/dev/dsk/c0t0d0s7" and fsInfo[1] is "/home".
		if (osName.equalsIgnoreCase("SUNOS")||osName.equalsIgnoreCase("HP-UX")){
			// get the mount point, and then move out to get the rest of the data
			line = line.substring(0, line.lastIndexOf("):"));
			String s = line.substring(line.lastIndexOf(" (")).trim();
			fsInfo[0] = s.substring(1);
			fsInfo[1] = line.substring(0, line.lastIndexOf(" ("));
		}else {
		    // AIX and Linux
			
			// get the mount point, substring and iterate down, one column at a time
			fsInfo[1] = line.substring(line.lastIndexOf(" /")).trim();
			line = line.substring(0, line.lastIndexOf(" /")); 
			StringTokenizer stk = new StringTokenizer(line);
			List token = new ArrayList();
			while(stk.hasMoreElements()) token.add(stk.nextToken());
			
			// then based upon how many columns there is, back up to the correct one
			int dim = token.size();
			// Example Linux line "/dev/sda1 100 50 50 50%": 5 tokens. Dropping the last 4 leaves
			// "/dev/sda1", which is rejoined with spaces and trimmed.
			int max = 4;
			if (osName.equalsIgnoreCase("AIX")) max = 5; // Annoying difference as there is another column if AIX
			// get the appropriate name, complete the iteration, and return the name
			for(int i=0; i<max; i++) {
				// With fewer than max tokens this throws, and getFSData then returns null.
				token.remove(dim-i-1);
			}
			String fileSystem = "";
		    for(int i=0; i<token.size(); i++) fileSystem += " " + ((String)token.get(i));
			fsInfo[0] = fileSystem.trim();
		}
		log.info("fsInfo[0]=" + fsInfo[0]);
		log. info("fsInfo[1]=" + fsInfo[1]);
	return fsInfo;
	}
}
