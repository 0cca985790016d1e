/*
 * Plain record of one task, with every field kept as text.
 */
package kr.re.etri.hywai.task;

public class Task {
	public String id;
	public String summary;
	public String priority;
	public String status;
	public String dueDate;
	public String note;
}
