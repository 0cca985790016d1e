/*
 * Declares adding, updating, deleting and fetching tasks; add and update take a calendar type
 * string.
 */
package kr.re.etri.hywai.task;

import java.util.ArrayList;

public interface TaskManager {
	public void addTask(String calendarType) throws Exception;
	public void deleteTask(String id) throws Exception;
	public void updateTask(String calendarType) throws Exception;
	public ArrayList<Task> getTasks(String taskIDs)throws Exception;
}
