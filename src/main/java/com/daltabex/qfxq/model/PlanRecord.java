/*
 * Serializable bean for a single record linked both to a PlanItem and to a Plan, carrying a
 * success flag, a happen time, a longitude and latitude pair, and a list of SignSynRemark objects
 * that each point back to their PlanRecord.
 */
package com.daltabex.qfxq.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PlanRecord implements Serializable {
	private String id;

	/**
	 * Primitive field defaulting to false that neither constructor touches; its accessors
	 * isFirstInDay and setFirstInDay expose it as the bean property firstInDay.
	 */
	private boolean isFirstInDay = false;

	private PlanItem planItem;

	private Plan plan;

	/**
	 * Boxed Boolean, so it has three states: true, false, or null when never set, as after the
	 * no-argument constructor.
	 */
	private Boolean isSuccess;

	private Date happenTime;

	private Double longitude;

	private Double latitude;

	private List<SignSynRemark> signSynRemarks;

	public PlanRecord() {

	}

	/**
	 * Does not assign id or isFirstInDay, which stay null and false.
	 */
	public PlanRecord(PlanItem planItem, Plan plan, Boolean isSuccess, Date happenTime, Double longitude, Double latitude, List<SignSynRemark> signSynRemarks) {
		super();
		this.planItem = planItem;
		this.plan = plan;
		this.isSuccess = isSuccess;
		this.happenTime = happenTime;
		this.longitude = longitude;
		this.latitude = latitude;
		this.signSynRemarks = signSynRemarks;
	}

	public boolean isFirstInDay() {
		return isFirstInDay;
	}

	public void setFirstInDay(boolean isFirstInDay) {
		this.isFirstInDay = isFirstInDay;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public PlanItem getPlanItem() {
		return planItem;
	}

	public void setPlanItem(PlanItem planItem) {
		this.planItem = planItem;
	}

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public Date getHappenTime() {
		return happenTime;
	}

	public void setHappenTime(Date happenTime) {
		this.happenTime = happenTime;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public List<SignSynRemark> getSignSynRemarks() {
		return signSynRemarks;
	}

	public void setSignSynRemarks(List<SignSynRemark> signSynRemarks) {
		this.signSynRemarks = signSynRemarks;
	}
}
