/*
 * Serializable bean that attaches a synId, an integer synClass and a remark string to one
 * PlanRecord, which in turn lists its SignSynRemark objects, so the two form a reference cycle.
 */
package com.daltabex.qfxq.model;

import java.io.Serializable;

public class SignSynRemark implements Serializable {

    private String id;

    private PlanRecord planRecord;

    private String synId;

    /**
     * Boxed Integer, so it is null when unset.
     */
    private Integer synClass;

    private String remark;

    public SignSynRemark() {

    }

    /**
     * Assigns everything except id, which stays null until setId; neither this constructor nor
     * setPlanRecord adds this object to the PlanRecord's list.
     */
    public SignSynRemark(PlanRecord planRecord, String synId, Integer synClass, String remark) {
        super();
        this.planRecord = planRecord;
        this.synId = synId;
        this.synClass = synClass;
        this.remark = remark;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public PlanRecord getPlanRecord() {
        return planRecord;
    }

    public void setPlanRecord(PlanRecord planRecord) {
        this.planRecord = planRecord;
    }

    public String getSynId() {
        return synId;
    }

    public void setSynId(String synId) {
        this.synId = synId;
    }

    public Integer getSynClass() {
        return synClass;
    }

    public void setSynClass(Integer synClass) {
        this.synClass = synClass;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
