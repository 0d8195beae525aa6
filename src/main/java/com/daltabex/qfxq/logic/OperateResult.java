/*
 * Holds the outcome of an operation: a success flag, which is false until set, and a reason text,
 * which is null until set.
 */
package com.daltabex.qfxq.logic;

public class OperateResult {
	private boolean success;

	private String reason;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
