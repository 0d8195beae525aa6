/*
 * Bundles one Plan, one PlanItem and one PlanRecord into a Serializable object; serializing it
 * works only if each non-null member is Serializable too, or writing it throws
 * NotSerializableException.
 */
package com.daltabex.qfxq.model;

import java.io.Serializable;

public class PlanResult implements Serializable {
	private Plan plan;

	private PlanItem planItem;

	private PlanRecord planRecord;

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public PlanItem getPlanItem() {
		return planItem;
	}

	public void setPlanItem(PlanItem planItem) {
		this.planItem = planItem;
	}

	public PlanRecord getPlanRecord() {
		return planRecord;
	}

	public void setPlanRecord(PlanRecord planRecord) {
		this.planRecord = planRecord;
	}
}
