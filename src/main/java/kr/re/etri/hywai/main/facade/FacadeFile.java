/*
 * Exposes file-system operations through a JSON reply format: request picks a handler by
 * case-insensitive method name, and the handler calls the single FileManagerImpl made in the
 * constructor. Each handler wraps the outcome in a JSONObject holding a boolean success and a
 * result. Every handler catches any exception from the manager or from parsing its parameter and
 * turns it into success false with the exception message as result, so callers read failures from
 * the object rather than from a throw. Most handlers pass param straight through as a path; move,
 * write and append instead parse it as JSON text with named fields.
 */
package kr.re.etri.hywai.main.facade;

import kr.re.etri.hywai.main.impl.file.FileManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeFile {
	/**
	 * One manager serves every request on this facade; it is created once in the constructor and
	 * never replaced.
	 */
	private FileManagerImpl fileManagerImpl = null;

	// constructor
	public FacadeFile() {

		fileManagerImpl = new FileManagerImpl();

	}

	/**
	 * Matching ignores case, so GETSIZE and getSize reach the same handler. A name that matches no
	 * branch does not throw; it yields success false with the text unknown method. A null
	 * methodName throws NullPointerException at the first equalsIgnoreCase call, since no branch
	 * guards it.
	 */
	public JSONObject request(String methodName, String param) throws Exception {

		JSONObject jResponse;

		if (methodName.equalsIgnoreCase("getRootDirectory")) {
			jResponse = this.getRootDirectory();
		} else if (methodName.equalsIgnoreCase("getDirectories")) {
			jResponse = this.getDirectories(param);
		} else if (methodName.equalsIgnoreCase("getFiles")) {
			jResponse = this.getFiles(param);
		} else if (methodName.equalsIgnoreCase("createDirectory")) {
			jResponse = this.createDirectory(param);
		} else if (methodName.equalsIgnoreCase("deleteDirectory")) {
			jResponse = this.deleteDirectory(param);
		} else if (methodName.equalsIgnoreCase("createFile")) {
			jResponse = this.createFile(param);
		} else if (methodName.equalsIgnoreCase("deleteFile")) {
			jResponse = this.deleteFile(param);
		} else if (methodName.equalsIgnoreCase("move")) {
			jResponse = this.move(param);
		} else if (methodName.equalsIgnoreCase("isDirectory")) {
			jResponse = this.isDirectory(param);
		} else if (methodName.equalsIgnoreCase("isFile")) {
			jResponse = this.isFile(param);
		} else if (methodName.equalsIgnoreCase("isDirectoryExist")) {
			jResponse = this.isDirectoryExist(param);
		} else if (methodName.equalsIgnoreCase("isFileExist")) {
			jResponse = this.isFileExist(param);
		} else if (methodName.equalsIgnoreCase("getLastModified")) {
			jResponse = this.getLastModified(param);
		} else if (methodName.equalsIgnoreCase("getSize")) {
			jResponse = this.getSize(param);
		} else if (methodName.equalsIgnoreCase("write")) {
			jResponse = this.write(param);
		} else if (methodName.equalsIgnoreCase("append")) {
			jResponse = this.append(param);
		} else if (methodName.equalsIgnoreCase("read")) {
			jResponse = this.read(param);
		} else {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", "unknown method.");
		}

		return jResponse;

	}

	/**
	 * Takes no parameter; the manager's root path string goes under result.
	 */
	JSONObject getRootDirectory() throws JSONException {

		JSONObject jResponse = null;
		try {

			String value = "";
			value = fileManagerImpl.getRootDirectory();

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			// org.json removes a key that is put with a null value, so an exception without a
			// message leaves result out and only success false remains.
			jResponse.put("result", e.getMessage());

		}
		return jResponse;

	}

	/**
	 * Param is the directory path, handed straight to the manager; the returned names come back as
	 * a JSON array under result.
	 */
	JSONObject getDirectories(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			String[] value = null;
			value = fileManagerImpl.getDirectories(param);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			// Seeding result with an empty array makes accumulate append to it. Without it,
			// accumulate would store a lone name as a bare string, and an empty listing would
			// leave result missing. Example: names a and b give [a, b], one name c gives [c], and
			// none give [].
			jResponse.put("result", new JSONArray());
			// A null array from the manager makes this loop throw, which ends in the catch branch
			// as success false.
			for (String s : value) {
				jResponse.accumulate("result", s);
			}

		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;

	}

	/**
	 * Same shape as getDirectories, listing the files of the directory path in param into a result
	 * array that is seeded empty for the same reason.
	 */
	JSONObject getFiles(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			String[] value = null;
			value = fileManagerImpl.getFiles(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", new JSONArray());
			for (String s : value) {
				jResponse.accumulate("result", s);
			}

		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());

		}

		return jResponse;

	}

	JSONObject createDirectory(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			// success true only means the call did not throw; the manager's boolean, which may be
			// false, is reported separately as result.
			boolean value = fileManagerImpl.createDirectory(param);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;

	}

	/**
	 * Param is the directory path; as in createDirectory, result carries the manager's boolean and
	 * success only reflects that no exception was raised.
	 */
	JSONObject deleteDirectory(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			boolean value = fileManagerImpl.deleteDirectory(param);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;

	}

	/**
	 * Param is the file path to create; reported like createDirectory.
	 */
	JSONObject createFile(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			boolean value = fileManagerImpl.createFile(param);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;

	}

	/**
	 * Param is the file path to delete; reported like createDirectory.
	 */
	JSONObject deleteFile(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			boolean value = fileManagerImpl.deleteFile(param);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;

	}

	/**
	 * Param must be JSON text such as {"sourcePath":"a/x","destinationPath":"b/x"}, and both keys
	 * are required.
	 */
	JSONObject move(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			// Malformed JSON, or getString on a missing key, throws JSONException here; the catch
			// turns it into success false before the manager is reached.
			JSONObject jsonObject = new JSONObject(param);
			String sourcePath = jsonObject.getString("sourcePath");
			String destinationPath = jsonObject.getString("destinationPath");

			boolean value = fileManagerImpl.move(sourcePath, destinationPath);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;

	}

	/**
	 * Param is a path; the manager's boolean for it goes under result.
	 */
	JSONObject isDirectory(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			boolean value = fileManagerImpl.isDirectory(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());

		}

		return jResponse;

	}

	/**
	 * Same as isDirectory, but asks the manager whether the path in param is a file.
	 */
	JSONObject isFile(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			boolean value = fileManagerImpl.isFile(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;

	}

	/**
	 * Asks the manager about the directory path in param; the answer is carried by result, not by
	 * success.
	 */
	JSONObject isDirectoryExist(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			boolean value = fileManagerImpl.isDirectoryExist(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());

		}

		return jResponse;

	}

	/**
	 * Asks the manager about the file path in param, reported like isDirectoryExist.
	 */
	JSONObject isFileExist(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			boolean value = fileManagerImpl.isFileExist(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());

		}

		return jResponse;

	}

	/**
	 * Param is a path; the manager's long value is stored as a JSON number under result.
	 */
	JSONObject getLastModified(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			long value = fileManagerImpl.getLastModified(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());

		}

		return jResponse;

	}

	/**
	 * Same as getLastModified, but with the manager's size value for the path.
	 */
	JSONObject getSize(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			long value = fileManagerImpl.getSize(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());

		}

		return jResponse;

	}

	/**
	 * Param must be JSON text with path and content keys, e.g.
	 * {"path":"notes.txt","content":"hi"}; a missing key fails before anything is written. On
	 * success, result is the fixed text success rather than a value from the manager.
	 */
	JSONObject write(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			JSONObject jsonObject = new JSONObject(param);
			String path = jsonObject.getString("path");
			String content = jsonObject.getString("content");

			fileManagerImpl.write(path, content);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}

		return jResponse;

	}

	/**
	 * Takes the same path and content JSON as write and reports the same way, but calls the
	 * manager's append.
	 */
	JSONObject append(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			JSONObject jsonObject = new JSONObject(param);
			String path = jsonObject.getString("path");
			String content = jsonObject.getString("content");

			fileManagerImpl.append(path, content);

			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success");
		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());

		}

		return jResponse;

	}

	/**
	 * Unlike write, param here is the bare path, not JSON; the text the manager reads goes under
	 * result.
	 */
	JSONObject read(String param) throws JSONException {

		JSONObject jResponse = null;
		try {

			String value = fileManagerImpl.read(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", value);

		} catch (Exception e) {

			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());

		}

		return jResponse;

	}

}
