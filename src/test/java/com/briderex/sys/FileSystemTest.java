/*
 * Checks FileSystem's folder and file helpers inside a folder "fs" under
 * FileSystem.getCacheFolder(), and the expansion file names from Utility. setUp builds a
 * SkateActivity before the cache folder is read.
 */
package com.briderex.sys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.briderex.skate.SkateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileSystemTest {
	private String dir;

	@Before
	public void setUp() {
		Robolectric.buildActivity(SkateActivity.class).setup();
		dir = FileSystem.getCacheFolder() + "/fs";
	}

	@Test
	public void copyOverwritesTheDestinationAndRefusesAMissingSource() throws Exception {
		assertTrue(FileSystem.createFolder(dir));
		File src = new File(dir, "a"), dest = new File(dir, "b");
		// The destination starts longer than the source, so a copy that only overwrote the first
		// bytes would leave trailing 9s behind.
		Files.write(src.toPath(), new byte[] {1, 2});
		Files.write(dest.toPath(), new byte[] {9, 9, 9, 9});

		assertTrue(FileSystem.copyFile(src.getPath(), dest.getPath()));
		assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(dest.toPath()));
		// A missing source gives false rather than an exception.
		assertFalse(FileSystem.copyFile(dir + "/none", dest.getPath()));
	}

	@Test
	public void createsAndDeletesFoldersAndFiles() throws Exception {
		assertTrue(FileSystem.createFolder(dir));
		assertTrue(FileSystem.folderExists(dir));
		File file = new File(dir, "f");
		Files.write(file.toPath(), new byte[] {1});

		assertTrue(FileSystem.deleteFile(file.getPath()));
		assertFalse(file.exists());
		// Deleting a file that is already gone returns false.
		assertFalse(FileSystem.deleteFile(file.getPath()));
		// deleteFolder is called on the folder after its only file has been removed.
		assertTrue(FileSystem.deleteFolder(dir));
		assertFalse(FileSystem.folderExists(dir));
	}

	@Test
	public void expansionFileNames() {
		// The boolean picks the "main" or "patch" prefix; package name and number go into the name
		// as given.
		assertEquals("main.66.com.briderex.endlessskater.obb", Utility.getExpansionAPKFileName("com.briderex.endlessskater", true, 66));
		assertEquals("patch.66.com.briderex.endlessskater.obb", Utility.getExpansionAPKFileName("com.briderex.endlessskater", false, 66));
	}
}
