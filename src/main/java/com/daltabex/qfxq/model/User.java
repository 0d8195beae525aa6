/*
 * A Serializable user record holds an id, a name, a city, a boxed fromSns value and lists of
 * linked sync accounts, plans, plan items, records and results. Each list is stored and returned
 * as the same reference, so a change made through a getter's list shows up in the user.
 */
package com.daltabex.qfxq.model;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
	private String id;

	private String name;

	private String city;

	/**
	 * The type is Integer, not int, so the value stays null until set; unboxing it to int while it
	 * is null throws NullPointerException.
	 */
	private Integer fromSns;

	/**
	 * Each UserSyn points back to its user, so serializing a user writes this cycle; Java
	 * serialization writes each object once and links the repeats.
	 */
	private List<UserSyn> userSyns;

	private List<Plan> plans;

	private List<PlanItem> planItems;

	private List<PlanRecord> planRecords;

	private List<PlanResult> planResults;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Integer getFromSns() {
		return fromSns;
	}

	public void setFromSns(Integer fromSns) {
		this.fromSns = fromSns;
	}

	public List<UserSyn> getUserSyns() {
		return userSyns;
	}

	public void setUserSyns(List<UserSyn> userSyns) {
		this.userSyns = userSyns;
	}

	public List<Plan> getPlans() {
		return plans;
	}

	public void setPlans(List<Plan> plans) {
		this.plans = plans;
	}

	public List<PlanItem> getPlanItems() {
		return planItems;
	}

	public void setPlanItems(List<PlanItem> planItems) {
		this.planItems = planItems;
	}

	public List<PlanRecord> getPlanRecords() {
		return planRecords;
	}

	public void setPlanRecords(List<PlanRecord> planRecords) {
		this.planRecords = planRecords;
	}

	public List<PlanResult> getPlanResults() {
		return planResults;
	}

	public void setPlanResults(List<PlanResult> planResults) {
		this.planResults = planResults;
	}
}
