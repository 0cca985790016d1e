/*
 * Declares path-based file system operations: type and existence checks, creating and deleting
 * files and directories, listing, size and modification time, moving, finding the root, and
 * reading, writing or appending whole strings. Every method may throw Exception, so callers must
 * handle failures at each call.
 */
package kr.re.etri.hywai.file;

public interface FileManager {

  boolean isFile(String path) throws Exception;

  boolean isFileExist(String path) throws Exception;

  boolean createFile(String path) throws Exception;

  boolean deleteFile(String path) throws Exception;

  boolean isDirectory(String path) throws Exception;

  boolean isDirectoryExist(String path) throws Exception;

  boolean createDirectory(String path) throws Exception;

  boolean deleteDirectory(String path) throws Exception;

  String[] getDirectories(String path) throws Exception;

  String[] getFiles(String path) throws Exception;

  long getSize(String path) throws Exception;

  long getLastModified(String path) throws Exception;

  boolean move(String srcPath, String destPath) throws Exception;

  String getRootDirectory() throws Exception;

  void write(String path, String data) throws Exception;

  String read(String path) throws Exception;

  void append(String path, String data) throws Exception;
}
