/*
 * Routes four task requests from a page to a TaskManagerImpl made from the constructor's context,
 * passing the param string through unchanged. Each handler returns success true with either the
 * task list or a fixed confirmation string, or success false with the exception message. Only an
 * unknown method name throws, and its message includes the name. No WebView is stored; the one
 * given to request is passed on but not read.
 */
package kr.re.etri.hywai.main.facade;

import android.content.Context;
import android.webkit.WebView;

import kr.re.etri.hywai.main.impl.task.TaskManagerImpl;
import kr.re.etri.hywai.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacadeTask {

	private static final String		TAG					= FacadeTask.class
																.getSimpleName();

	private Context					context				= null;
	private TaskManagerImpl			taskManagerImpl		= null;

	public FacadeTask(Context context) {
		this.context = context;
		this.taskManagerImpl = new TaskManagerImpl(this.context);
	}

	public JSONObject request(WebView webView, String methodName, String param)
			throws Exception {
		JSONObject jResponse = null;
		if (methodName.equalsIgnoreCase("getTasks")) {
			jResponse = getTasks(webView, param);
		} else if (methodName.equalsIgnoreCase("addTask")) {
			jResponse = addTask(webView, param);
		} else if (methodName.equalsIgnoreCase("updateTask")) {
			jResponse = updateTask(webView, param);
		} else if (methodName.equalsIgnoreCase("deleteTask")) {
			jResponse = deleteTask(webView, param);
		} else {
			// Unlike the other facades, the message names the method that was not found.
			throw new Exception("unknown method: " + methodName);
		}
		return jResponse;
	}

	/**
	 * The param goes to the manager as is; each task becomes an object with six keys, and any
	 * value that is a null reference is left out, because put with null removes the key.
	 */
	JSONObject getTasks(WebView webView, String param) throws JSONException {
		JSONArray jTasks = new JSONArray();
		JSONObject jResponse = null;
		JSONObject jTask = null;
		try {
			java.util.List<Task> list = this.taskManagerImpl.getTasks(param);

			for (Task task : list) {
				jTask = new JSONObject();
				jTask.put("id", task.id);
				jTask.put("note", task.note);
				jTask.put("summary", task.summary);
				jTask.put("priority", task.priority);
				jTask.put("status", task.status);
				jTask.put("dueDate", task.dueDate);
				jTasks.put(jTask);
			}
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", jTasks);
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	JSONObject addTask(WebView webView, String param) throws JSONException {
		JSONObject jResponse = null;
		try {
			// The confirmation is a fixed string and carries no id or data for the new task.
			this.taskManagerImpl.addTask(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:addTask");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	JSONObject updateTask(WebView webView, String param) throws JSONException {
		JSONObject jResponse = null;
		try {
			// Any exception from the manager becomes success false with its message, as in
			// addTask.
			this.taskManagerImpl.updateTask(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:updateTask");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}

	JSONObject deleteTask(WebView webView, String param) throws JSONException {
		JSONObject jResponse = null;
		try {
			// The param is passed unchanged, and the fixed confirmation is returned only if the
			// manager call does not throw.
			this.taskManagerImpl.deleteTask(param);
			jResponse = new JSONObject();
			jResponse.put("success", true);
			jResponse.put("result", "success:deleteTask");
		} catch (Exception e) {
			jResponse = new JSONObject();
			jResponse.put("success", false);
			jResponse.put("result", e.getMessage());
		}
		return jResponse;
	}
}
