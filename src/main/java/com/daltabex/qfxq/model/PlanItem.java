/*
 * Serializable bean that holds a parent Plan reference, an occur time, a longitude and latitude
 * pair with a place description, an available flag, a sign state, the ifSecial flag with its three
 * secial-prefixed dates, an awake value and the PlanRecord objects tied to it. The link to the
 * parent is a single field here and a separate list in Plan. setPlan only assigns this field and
 * does not touch the Plan's list, so keeping both sides consistent is left to the caller.
 */
package com.daltabex.qfxq.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PlanItem implements Serializable {
	private String id;

	private Plan plan;

	private Date occurTime;

	/**
	 * Boxed Double, so longitude and latitude can be null, for example after the no-argument
	 * constructor.
	 */
	private Double longitude;

	private Double latitude;

	private String placeDes;

	/**
	 * True by default, but the full constructor overwrites it with its argument, null included.
	 */
	private Boolean available = true;

	/**
	 * Starts at 0 and neither constructor assigns it, so it stays 0 until setSignState is called.
	 */
	private Integer signState = 0;

	private Boolean ifSecial;

	private Date secialStartDate;

	private Date secialEndDate;

	private Date secialSignTime;

	private Integer awake;

	private List<PlanRecord> planRecords;

	public PlanItem() {

	}

	/**
	 * Leaves id, occurTime, awake and signState unassigned, so the first three stay null and
	 * signState stays 0.
	 */
	public PlanItem(Plan plan, Double longitude, Double latitude, String placeDes, Boolean available, Boolean ifSecial, Date secialStartDate, Date secialEndDate, Date secialSignTime, List<PlanRecord> planRecords) {
		super();
		this.plan = plan;
		this.longitude = longitude;
		this.latitude = latitude;
		this.placeDes = placeDes;
		this.available = available;
		this.ifSecial = ifSecial;
		this.secialStartDate = secialStartDate;
		this.secialEndDate = secialEndDate;
		this.secialSignTime = secialSignTime;
		this.planRecords = planRecords;
	}

	public Integer getAwake() {
		return awake;
	}

	public void setAwake(Integer awake) {
		this.awake = awake;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public Date getOccurTime() {
		return occurTime;
	}

	public void setOccurTime(Date occurTime) {
		this.occurTime = occurTime;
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

	public String getPlaceDes() {
		return placeDes;
	}

	public void setPlaceDes(String placeDes) {
		this.placeDes = placeDes;
	}

	public Boolean getAvailable() {
		return available;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public Boolean getIfSecial() {
		return ifSecial;
	}

	public void setIfSecial(Boolean ifSecial) {
		this.ifSecial = ifSecial;
	}

	public Date getSecialStartDate() {
		return secialStartDate;
	}

	public void setSecialStartDate(Date secialStartDate) {
		this.secialStartDate = secialStartDate;
	}

	public Date getSecialEndDate() {
		return secialEndDate;
	}

	public void setSecialEndDate(Date secialEndDate) {
		this.secialEndDate = secialEndDate;
	}

	public Date getSecialSignTime() {
		return secialSignTime;
	}

	public void setSecialSignTime(Date secialSignTime) {
		this.secialSignTime = secialSignTime;
	}

	public List<PlanRecord> getPlanRecords() {
		return planRecords;
	}

	public void setPlanRecords(List<PlanRecord> planRecords) {
		this.planRecords = planRecords;
	}

	public Integer getSignState() {
		return signState;
	}

	public void setSignState(Integer signState) {
		this.signState = signState;
	}

}
