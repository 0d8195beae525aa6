package com.daltabex.qfxq.model;

import java.io.Serializable;

/**
 * The counts are primitive ints, so a fresh instance reports 0 for each rather than null.
 */
public class RecordCount implements Serializable {
	private int success;

	private int late;

	private int todo;

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public int getLate() {
		return late;
	}

	public void setLate(int late) {
		this.late = late;
	}

	public int getTodo() {
		return todo;
	}

	public void setTodo(int todo) {
		this.todo = todo;
	}
}
