/*
 * Calls FileSystem.getFSData with "Linux" on a temporary file. The returned array, indexed by
 * FILENAME, FILESYSTEM and MOUNT_POINT, should hold the absolute path, a non-empty file system
 * name, and a mount point that prefixes the path. A missing file or an empty path should give
 * null.
 */
package unix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FileSystemTest {

	@Test
	public void findsFileSystemAndMountPoint() throws Exception {
		File file = File.createTempFile("filesystem", ".txt");
		file.deleteOnExit();
		Object[] data = FileSystem.getFSData(file.getPath(), "Linux");
		assertEquals(file.getAbsolutePath(), data[FileSystem.FILENAME]);
		String fileSystem = (String) data[FileSystem.FILESYSTEM];
		String mountPoint = (String) data[FileSystem.MOUNT_POINT];
		// Each value is expected to carry no surrounding whitespace.
		assertEquals(fileSystem.trim(), fileSystem);
		assertTrue(fileSystem.length() > 0);
		assertEquals(mountPoint.trim(), mountPoint);
		assertTrue(file.getAbsolutePath().startsWith(mountPoint));

		assertNull(FileSystem.getFSData(file.getPath() + ".missing", "Linux"));
		assertNull(FileSystem.getFSData("", "Linux"));
	}
}
