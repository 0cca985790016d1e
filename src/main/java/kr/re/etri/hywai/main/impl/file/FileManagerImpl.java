/*
 * Implements the file manager on plain java.io.File calls, rooted at the external storage
 * directory. Each method that takes a path builds a new File for it and returns the platform
 * result. Failures show up as false returns or as exceptions from java.io, not handled here. Text
 * is written through FileWriter and read back as bytes decoded with the platform default charset,
 * so write, append and read agree on encoding.
 */
package kr.re.etri.hywai.main.impl.file;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kr.re.etri.hywai.file.FileManager;

public class FileManagerImpl implements FileManager {
	
	@Override
	public String getRootDirectory() throws Exception {
		File f = Environment.getExternalStorageDirectory();
		return f.getAbsolutePath();
	}

	@Override
	public String[] getDirectories(String path) throws Exception {
		File file = new File(path);
		List<String> al = new ArrayList<String>();

		// listFiles returns null when path is not a readable directory, and the loop then throws
		// NullPointerException to the caller; otherwise only subdirectories are kept, as absolute
		// paths.
		File[] f = file.listFiles();
		for (File temp : f) {
			if (temp.isDirectory()) {
				al.add(temp.getAbsolutePath());
			}
		}
		return al.toArray(new String[al.size()]);
	}

	@Override
	public String[] getFiles(String path) throws Exception {
		File file = new File(path);
		List<String> al = new ArrayList<String>();

		File[] f = file.listFiles();
		for (File temp : f) {
			if (temp.isFile()) {
				al.add(temp.getAbsolutePath());
			}
		}
		return al.toArray(new String[al.size()]);
	}

	@Override
	public boolean createDirectory(String path) throws Exception {
		File f = new File(path);
		// mkdir creates only the last path element, returning false if a parent is missing or the
		// directory already exists.
		return f.mkdir();
	}

	@Override
	public boolean deleteDirectory(String path) throws Exception {
		File f = new File(path);
		// File.delete removes only an empty directory, so a non-empty one gives false; a file path
		// gives false without deleting anything.
		return f.isDirectory() ? f.delete() : false;
	}

	@Override
	public boolean createFile(String path) throws Exception {
		File f = new File(path);
		// Returns false without touching the file when it already exists; a missing parent
		// directory raises IOException.
		return f.createNewFile();
	}

	@Override
	public boolean deleteFile(String path) throws Exception {
		File f = new File(path);
		return f.isFile() ? f.delete() : false;
	}

	@Override
	public boolean move(String sourcePath, String destinationPath) throws Exception {
		File sourceFile = new File(sourcePath);
		File destinationFile = new File(destinationPath);

		// renameTo's boolean is passed through; whether a rename across volumes or onto an
		// existing destination succeeds depends on the platform.
		return sourceFile.renameTo(destinationFile);
	}

	@Override
	public boolean isDirectory(String path) throws Exception {
		File f = new File(path);
		return f.isDirectory();
	}

	@Override
	public boolean isFile(String path) throws Exception {
		File f = new File(path);
		return f.isFile();
	}

	@Override
	public boolean isDirectoryExist(String path) throws Exception {
		File f = new File(path);
		// isDirectory is already false for a missing path, so this is true only for an existing
		// directory.
		return f.isDirectory() ? f.exists() : false;
	}

	@Override
	public boolean isFileExist(String path) throws Exception {
		File f = new File(path);
		return f.isFile() ? f.exists() : false;
	}

	@Override
	public long getLastModified(String path) throws Exception {
		File f = new File(path);
		// Milliseconds since the epoch, or 0 when the path does not exist.
		return f.lastModified();
	}

	@Override
	public long getSize(String path) throws Exception {
		File f = new File(path);
		// length is 0 for a missing file.
		return f.length();
	}

	@Override
	public void write(String path, String content) throws Exception {
		File f = new File(path);
		// false opens in truncating mode, replacing existing content; the finally closes the
		// writer even if write throws.
		FileWriter fw = new FileWriter(f, false);
		try {
			fw.write(content);
		} finally {
			fw.close();
		}

	}

	@Override
	public void append(String path, String content) throws Exception {
		File f = new File(path);
		// true opens in append mode, adding after existing text and creating the file if absent.
		FileWriter fw = new FileWriter(f, true);
		try {
			fw.write(content);
		} finally {
			fw.close();
		}

	}

	@Override
	public String read(String path) throws Exception {
		File file = new File(path);
		// The buffer is sized from the length at this moment, so the whole file is read into
		// memory at once and must fit in an int.
		byte[] buffer = new byte[(int) file.length()];
		InputStream is = new FileInputStream(file);

		int offset = 0;
		try {
			// read may return fewer bytes than asked, so offset advances until the buffer is full;
			// an empty file skips the loop and yields an empty string.
			while (offset < buffer.length) {
				offset += is.read(buffer, offset, buffer.length-offset);
			}
		} finally {
			is.close();
		}
		
		// Decodes with the platform default charset, the one FileWriter used when writing.
		return new String(buffer);
	}
	
	/**
	 * Exercises the methods in order under root/hywai: two appends to a new temp.txt read back as
	 * hello world!, then a created file is renamed, listed and deleted, and any exception is
	 * printed.
	 */
	public void test() {
		try {
			String root = getRootDirectory();
			
			createDirectory(root+"/hywai");
			createFile(root+"/hywai/temp.txt");
			append(root+"/hywai/temp.txt", "hello");
			append(root+"/hywai/temp.txt", " world!");
			String read = read(root+"/hywai/temp.txt");
			
			String test = read;
			Integer i = 0;
			i++;
			
			deleteFile(root+"/hywai/temp.txt");
			
			createFile(root+"/hywai/hywai.txt");
			String[] f = getFiles(root+"/hywai");
			String hywai = root+"/hywai/hywai.txt";
			String hywai2 = root+"/hywai/hywai2.txt";
			move(hywai, hywai2);
			f = getFiles(root+"/hywai");
			deleteFile(root+"/hywai/hywai2.txt");
			f = getFiles(root+"/hywai");
			
			f = getDirectories(root);
			// Runs last because both files are deleted by now, leaving the directory empty so
			// delete can succeed.
			deleteDirectory(root+"/hywai");
			f = getDirectories(root);
			
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
