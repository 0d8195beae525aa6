/*
 * Groups a list of PlanItem objects under one date; both fields are null until set, and the list
 * is kept as the same reference the caller passed in.
 */
package com.daltabex.qfxq.model;

import java.util.Date;
import java.util.List;

public class MyPlanItem {
	private Date currentDate;

	private List<PlanItem> planItemList;

	public Date getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(Date currentDate) {
		this.currentDate = currentDate;
	}

	public List<PlanItem> getPlanItemList() {
		return planItemList;
	}

	public void setPlanItemList(List<PlanItem> planItemList) {
		this.planItemList = planItemList;
	}
}
