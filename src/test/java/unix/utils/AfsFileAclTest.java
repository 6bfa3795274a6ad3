/*
 * Tests AfsFileAcl against temporary files with set POSIX modes and expects AFS-style rights
 * derived from the mode bits. The owner gets "rlidwka" as normal rights, the group gets as
 * negative rights what it lacks, and a world-readable file adds system:anyuser. Further tests list
 * a folder with and without a depth limit across a symbolic link loop, and list a folder too large
 * for one command line.
 */
package unix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class AfsFileAclTest {

	private Path folder() throws Exception {
		Path folder = Files.createTempDirectory("afs");
		// deleteOnExit removes entries in reverse order of registration, so the files made later
		// go first and the folder is empty when its turn comes.
		folder.toFile().deleteOnExit();
		return folder;
	}

	/**
	 * Creates the file with a mode string such as "rw-r-----", registers it for deletion on exit
	 * and returns its path.
	 */
	private String file(Path folder, String name, String mode) throws Exception {
		Path file = Files.setPosixFilePermissions(Files.createFile(folder.resolve(name)),
				PosixFilePermissions.fromString(mode));
		file.toFile().deleteOnExit();
		return file.toString();
	}

	private Hashtable rights(String user, String rights) {
		Hashtable table = new Hashtable();
		table.put(user, rights);
		return table;
	}

	@Test
	public void readsTheRightsOfEachFile() throws Exception {
		Path folder = folder();
		String first = file(folder, "first", "rw-r-----");
		String second = file(folder, "second", "rw----r--");
		PosixFileAttributes attributes = Files.readAttributes(folder.resolve("first"), PosixFileAttributes.class);
		String owner = attributes.owner().getName();
		String group = attributes.group().getName();

		// The missing path in the middle is expected to be dropped, leaving two entries in input
		// order.
		Vector acls = AfsFileAcl.getFileRights(new Vector(Arrays.asList(first, folder + "/missing", second)));
		assertEquals(2, acls.size());
		AfsFileUserRights acl = (AfsFileUserRights) acls.get(0);
		assertEquals(first, acl.getFilename());
		assertEquals(rights(owner, "rlidwka"), acl.getNormalrights());
		// Mode "rw-r-----" gives the group only read, so of "rlidwk" the rights "idwk" are
		// expected as negative rights.
		assertEquals(rights(group, "idwk"), acl.getNegativerights());
		acl = (AfsFileUserRights) acls.get(1);
		assertEquals(second, acl.getFilename());
		Hashtable normal = rights(owner, "rlidwka");
		normal.put("system:anyuser", "rl");
		assertEquals(normal, acl.getNormalrights());
		// The second file grants the group nothing, so all of "rlidwk" is negative, while the
		// world-readable "r--" adds system:anyuser with "rl".
		assertEquals(rights(group, "rlidwk"), acl.getNegativerights());

		// For /etc/passwd alone the call is expected to return null, not an empty Vector.
		assertNull(AfsFileAcl.getFileRights(new Vector(Arrays.asList("/etc/passwd"))));
	}

	@Test
	public void listsAFolderToTheGivenDepth() throws Exception {
		Path folder = folder();
		String top = file(folder, "top", "rw-r--r--");
		Path sub = Files.createDirectory(folder.resolve("sub"));
		sub.toFile().deleteOnExit();
		String deep = file(sub, "deep", "rw-r--r--");
		// The link points back to the top folder, so a walk that followed it would loop. The full
		// listing expects the link itself but nothing beneath it.
		Path loop = Files.createSymbolicLink(sub.resolve("loop"), folder);
		loop.toFile().deleteOnExit();
		Vector folders = new Vector(Arrays.asList(folder.toString()));

		// Depth 1 covers the folder and its direct children only, so "deep" and "loop" inside sub
		// are not expected.
		assertEquals(new HashSet(Arrays.asList(folder.toString(), top, sub.toString())),
				filenames(AfsFileAcl.getFolderRights(folders, 1)));
		assertEquals(new HashSet(Arrays.asList(folder.toString(), top, sub.toString(), deep, loop.toString())),
				filenames(AfsFileAcl.getFolderRights(folders)));
	}

	@Test
	public void readsAFolderTooLongForOneCommandLine() throws Exception {
		Path folder = folder();
		char[] name = new char[240];
		Arrays.fill(name, 'f');
		for (int i = 0; i < 600; i++) {
			file(folder, i + new String(name), "rw-r--r--");
		}
		// 600 names of 243 characters or more, each joined to the folder path, amount to well over
		// 145000 characters of arguments. The expected 601 is the 600 files plus the folder
		// itself.
		assertEquals(601, AfsFileAcl.getFolderRights(new Vector(Arrays.asList(folder.toString()))).size());
	}

	private HashSet filenames(Vector acls) {
		HashSet names = new HashSet();
		for (int i = 0; i < acls.size(); i++) {
			names.add(((AfsFileUserRights) acls.get(i)).getFilename());
		}
		return names;
	}
}
