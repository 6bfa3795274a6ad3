package unix.utils;

import java.util.Hashtable;

/**
 * The access list of one AFS file: the normal and the negative rights of each user or group.
 */
public class AfsFileUserRights {

	private String filename;
	private Hashtable normalrights = new Hashtable();
	private Hashtable negativerights = new Hashtable();

	public AfsFileUserRights(String filename) {
		this.filename = filename;
	}

	public void addNormalrights(String user, String rights) {
		normalrights.put(user, rights);
	}

	public void addNegativerights(String user, String rights) {
		negativerights.put(user, rights);
	}

	public String getFilename() {
		return filename;
	}

	public Hashtable getNormalrights() {
		return normalrights;
	}

	public Hashtable getNegativerights() {
		return negativerights;
	}
}
