/*
 * Thin static helpers over java.io.File for checking, creating and removing folders, copying and
 * deleting files, plus a cache directory path that other code sets.
 */
package com.briderex.sys;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileSystem {
	/**
	 * Set from outside; getCacheFolder returns null until it is.
	 */
	public static String sCacheDir;
	
	static boolean folderExists(String folderPath) {
		File dir = new File(folderPath);
		
		return dir.isDirectory();
	}
	
	public static boolean createFolder(String folderPath) {
		File dir = new File(folderPath);
		
		// mkdirs also creates missing parent folders, and returns false when the folder already
		// exists.
		return dir.mkdirs();
	}
	
	public static boolean deleteFolder(String folderPath) {
		File dir = new File(folderPath);
		
		// File.delete removes only an empty directory; with contents inside it returns false.
		return dir.delete();
	}
	
	public static boolean copyFile(String source, String dest) {
		File fsource = new File(source);
		
		// Return false if source file doesn't exist
		if (!fsource.exists())
			return false;
		
		File fdest = new File(dest);
		
		// Overwrite file if it exists
		if (fdest.exists())
			fdest.delete();
		
		try (InputStream in = new FileInputStream(fsource);
				OutputStream out = new FileOutputStream(fdest)) {
			
			int bufSize = 8192;
			byte[] buf = new byte[bufSize];
			int len = 0;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		// After the copy in 8192-byte chunks, success is judged by whether the destination is now
		// a regular file.
		return fdest.isFile();
	}
	
	public static boolean deleteFile(String path) {
		File f = new File(path);
		if (f.exists())
		{
			f.delete();
			// The result tells whether the path existed, not whether the delete succeeded.
			return true;
		}
		else
			return false;
	}
	
	static String getCacheFolder() {
		return sCacheDir;
	}
}
