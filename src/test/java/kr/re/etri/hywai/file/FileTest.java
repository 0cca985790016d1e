/*
 * Tests the file bridge under the root directory that the bridge itself reports, which findRoot
 * reads before each test. Directory and file operations answer a boolean result, while write,
 * append and read report success and carry the content. A missing path either fails the call or
 * answers result false.
 */
package kr.re.etri.hywai.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kr.re.etri.hywai.AppTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class FileTest extends AppTestBase {
	/**
	 * Root path reported by getRootDirectory; every path in these tests is built under it.
	 */
	private String root;

	@Before
	public void findRoot() throws Exception {
		root = post("FileManager", "getRootDirectory", "").getString("result");
	}

	private JSONObject file(String method, String param) throws Exception {
		return post("FileManager", method, param);
	}

	/**
	 * Builds the path and content JSON that write and append take.
	 */
	private static String content(String path, String content) throws Exception {
		return new JSONObject().put("path", path).put("content", content).toString();
	}

	@Test
	public void manageAndBrowse() throws Exception {
		String dir = root + "/docs";
		assertTrue(file("createDirectory", dir).getBoolean("result"));
		assertTrue(file("createFile", dir + "/a.txt").getBoolean("result"));
		assertTrue(file("createFile", dir + "/b.txt").getBoolean("result"));
		assertTrue(file("createDirectory", dir + "/sub").getBoolean("result"));

		// getFiles lists only the two files and leaves out sub, while getDirectories lists sub by
		// its full path.
		assertEquals(2, file("getFiles", dir).getJSONArray("result").length());
		assertEquals(dir + "/sub", file("getDirectories", dir).getJSONArray("result").getString(0));
		assertTrue(file("isDirectory", dir).getBoolean("result"));
		assertTrue(file("isFile", dir + "/a.txt").getBoolean("result"));
		assertTrue(file("isDirectoryExist", dir + "/sub").getBoolean("result"));
		// isFileExist answers false for a directory.
		assertFalse(file("isFileExist", dir + "/sub").getBoolean("result"));
		assertTrue(file("getLastModified", dir + "/a.txt").getLong("result") > 0);

		assertTrue(file("move", new JSONObject().put("sourcePath", dir + "/b.txt")
				.put("destinationPath", dir + "/c.txt").toString()).getBoolean("result"));
		assertTrue(file("isFileExist", dir + "/c.txt").getBoolean("result"));
		assertTrue(file("deleteFile", dir + "/c.txt").getBoolean("result"));
		assertTrue(file("deleteDirectory", dir + "/sub").getBoolean("result"));
		assertEquals(dir + "/a.txt", file("getFiles", dir).getJSONArray("result").getString(0));
		assertEquals(0, file("getDirectories", dir).getJSONArray("result").length());
	}

	@Test
	public void writeAppendAndRead() throws Exception {
		String path = root + "/note.txt";
		assertTrue(file("write", content(path, "hello")).getBoolean("success"));
		assertTrue(file("append", content(path, " world")).getBoolean("success"));
		assertEquals("hello world", file("read", path).getString("result"));
		// The size of 11 is five bytes for "hello" plus six for " world".
		assertEquals(11, file("getSize", path).getLong("result"));
		// write replaces the existing content rather than appending to it.
		assertTrue(file("write", content(path, "new")).getBoolean("success"));
		assertEquals("new", file("read", path).getString("result"));
	}

	@Test
	public void missingPathsAreRefused() throws Exception {
		assertFalse(file("read", root + "/missing.txt").getBoolean("success"));
		assertFalse(file("getFiles", root + "/missing").getBoolean("success"));
		// Deleting the root directory as a file answers result false.
		assertFalse(file("deleteFile", root).getBoolean("result"));
		assertFalse(file("move", "{}").getBoolean("success"));
	}
}
