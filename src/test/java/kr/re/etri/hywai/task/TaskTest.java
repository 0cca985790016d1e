/*
 * Covers the task manager's add, filter, update and delete calls through JSON posts. date builds a
 * due-date object from string fields, with minute and second set to 00; addTask derives the note
 * from the summary and sets status 0; tasks requires success and returns the list.
 */
package kr.re.etri.hywai.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kr.re.etri.hywai.AppTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TaskTest extends AppTestBase {

	private static JSONObject date(String year, String month, String day, String hour) throws Exception {
		return new JSONObject().put("year", year).put("month", month).put("day", day).put("hour", hour)
				.put("min", "00").put("sec", "00");
	}

	private JSONObject addTask(String summary, String priority, JSONObject dueDate) throws Exception {
		return post("TaskManager", "addTask", new JSONObject().put("summary", summary).put("note", summary + " note")
				.put("priority", priority).put("status", "0").put("dueDate", dueDate).toString());
	}

	private JSONArray tasks(JSONObject filter) throws Exception {
		JSONObject reply = post("TaskManager", "getTasks", filter.toString());
		assertTrue(reply.toString(), reply.getBoolean("success"));
		return reply.getJSONArray("result");
	}

	@Test
	public void addFilterUpdateAndDelete() throws Exception {
		assertTrue(addTask("shopping", "1", date("2026", "12", "20", "10")).getBoolean("success"));
		assertTrue(addTask("dentist", "2", date("2027", "01", "05", "15")).getBoolean("success"));

		// Filtering on priority, on part of the note, and on a due-date from/to range each picks
		// out the single matching task.
		JSONArray high = tasks(new JSONObject().put("priority", "1"));
		assertEquals(1, high.length());
		assertEquals("shopping", high.getJSONObject(0).getString("summary"));
		assertEquals(1, tasks(new JSONObject().put("note", "dent")).length());
		JSONObject december = new JSONObject().put("from", date("2026", "12", "01", "00")).put("to", date("2026", "12", "31", "00"));
		assertEquals("shopping", tasks(new JSONObject().put("dueDate", december)).getJSONObject(0).getString("summary"));

		String id = high.getJSONObject(0).getString("id");
		// The update names the task by id and changes only the fields given, so priority stays 1,
		// as the filter below confirms.
		assertTrue(post("TaskManager", "updateTask", new JSONObject().put("id", id).put("summary", "groceries")
				.put("dueDate", date("2027", "01", "10", "09")).toString()).getBoolean("success"));
		JSONObject january = new JSONObject().put("from", date("2027", "01", "01", "00")).put("to", date("2027", "01", "31", "00"));
		// The moved due date puts both tasks inside the January range.
		assertEquals(2, tasks(new JSONObject().put("dueDate", january)).length());
		assertEquals("groceries", tasks(new JSONObject().put("priority", "1")).getJSONObject(0).getString("summary"));

		assertTrue(post("TaskManager", "deleteTask", id).getBoolean("success"));
		// An empty filter object lists everything, now one task.
		assertEquals(1, tasks(new JSONObject()).length());
	}

	@Test
	public void aTaskWithoutADueDateIsListed() throws Exception {
		// Given one-digit month, day and hour, the task is still added and listed, but without a
		// dueDate.
		assertTrue(addTask("someday", "3", date("2026", "1", "1", "1")).getBoolean("success"));
		JSONObject task = tasks(new JSONObject()).getJSONObject(0);
		assertEquals("someday", task.getString("summary"));
		assertFalse(task.has("dueDate"));
	}

	@Test
	public void mistakenRequestsAreRefused() throws Exception {
		// An empty filter string fails where {} succeeds; an update or delete without an id is
		// refused too.
		assertFalse(post("TaskManager", "getTasks", "").getBoolean("success"));
		assertFalse(post("TaskManager", "updateTask", "{\"summary\":\"x\"}").getBoolean("success"));
		assertFalse(post("TaskManager", "deleteTask", "").getBoolean("success"));
	}
}
