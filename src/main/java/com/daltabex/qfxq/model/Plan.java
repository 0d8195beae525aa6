/*
 * Serializable bean that gathers an owning User, naming, rule and city fields, a start and end
 * date, a sign time, status flags, timestamps, and the lists of PlanItem and PlanRecord objects
 * attached to it. Those child types each hold a plan field typed Plan, so a loaded object graph
 * can contain cycles. Standard Java serialization writes a back-reference for an object it has
 * already written instead of recursing into it. Getters return the stored Date and List objects
 * themselves, so changes made through them show up in this Plan.
 */
package com.daltabex.qfxq.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Plan implements Serializable {
	/**
	 * Left null by both constructors; only setId assigns it.
	 */
	private String id;

	private User user;

	private String name;

	private String planClass;

	private Integer planRule;

	private String planCity;

	private String lateDescription;

	private String atSinas;

	private String atQqs;

	private Date startDate;

	private Date endDate;

	private Date signTime;

	/**
	 * The true and false defaults on available, deleted and allowEdit hold only after the
	 * no-argument constructor; the full constructor overwrites all three, and a null Boolean
	 * passed for available or deleted is stored as null.
	 */
	private Boolean available = true;

	private Boolean deleted = false;

	private Integer awake;

	private Date createAt;

	private Date updateAt;

	private List<PlanItem> planItems;

	private List<PlanRecord> planRecords;

	/**
	 * Primitive, so unlike the Boolean flags above it can never hold null.
	 */
	private boolean allowEdit = true;

	public Plan() {

	}

	/**
	 * Sets every field except id. Its allowEdit parameter is a Boolean assigned to a primitive
	 * boolean field, so passing null throws NullPointerException on unboxing.
	 */
	public Plan(User user, String name, String planClass, Integer planRule, String planCity, String lateDescription, String atSinas, String atQqs, Date startDate, Date endDate, Date signTime, Boolean available, Boolean deleted, Integer awake, Date createAt, Date updateAt, List<PlanItem> planItems, List<PlanRecord> planRecords,
			Boolean allowEdit) {
		super();
		this.user = user;
		this.name = name;
		this.planClass = planClass;
		this.planRule = planRule;
		this.planCity = planCity;
		this.lateDescription = lateDescription;
		this.atSinas = atSinas;
		this.atQqs = atQqs;
		this.startDate = startDate;
		this.endDate = endDate;
		this.signTime = signTime;
		this.available = available;
		this.deleted = deleted;
		this.awake = awake;
		this.createAt = createAt;
		this.updateAt = updateAt;
		this.planItems = planItems;
		this.planRecords = planRecords;
		this.allowEdit = allowEdit;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlanClass() {
		return planClass;
	}

	public void setPlanClass(String planClass) {
		this.planClass = planClass;
	}

	public Integer getPlanRule() {
		return planRule;
	}

	public void setPlanRule(Integer planRule) {
		this.planRule = planRule;
	}

	public String getPlanCity() {
		return planCity;
	}

	public void setPlanCity(String planCity) {
		this.planCity = planCity;
	}

	public String getLateDescription() {
		return lateDescription;
	}

	public void setLateDescription(String lateDescription) {
		this.lateDescription = lateDescription;
	}

	public String getAtSinas() {
		return atSinas;
	}

	public void setAtSinas(String atSinas) {
		this.atSinas = atSinas;
	}

	public String getAtQqs() {
		return atQqs;
	}

	public void setAtQqs(String atQqs) {
		this.atQqs = atQqs;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getSignTime() {
		return signTime;
	}

	public void setSignTime(Date signTime) {
		this.signTime = signTime;
	}

	public Boolean getAvailable() {
		return available;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public Integer getAwake() {
		return awake;
	}

	public void setAwake(Integer awake) {
		this.awake = awake;
	}

	public Date getCreateAt() {
		return createAt;
	}

	public void setCreateAt(Date createAt) {
		this.createAt = createAt;
	}

	public Date getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(Date updateAt) {
		this.updateAt = updateAt;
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

	/**
	 * Named isAllowEdit rather than getAllowEdit because the field is a primitive boolean, which
	 * gives the bean property allowEdit.
	 */
	public boolean isAllowEdit() {
		return allowEdit;
	}

	public void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}
}
