/*
 * Pairs a task id, meant to be one of the TASK_ constants, with a raw parameter map. Both can be
 * set through the two-argument constructor or through the setters. The class only holds the two
 * values and gives them no meaning of its own.
 */
package com.daltabex.qfxq.logic;

import java.util.Map;

public class XiaoqiangTask {

	/**
	 * Nothing checks that this value matches one of the constants below.
	 */
	private int taskId;
	/**
	 * A raw Map with no fixed key or value types. The setter and constructor store the caller's
	 * reference, so later changes the caller makes to that map show through getParams.
	 */
	private Map params;

	 //任务类型
		public static final int TASK_LOGIN_FROM_SINA = 1;

		/**
		 * The ids run from 1 to 23 with no gaps and no repeats, so each number names exactly one
		 * task.
		 */
		public static final int TASK_LOGIN_FROM_QQ = 2;
		
		public static final int TASK_SINAWEIBO = 3;
		public static final int TASK_QQWEIBO= 4;

		public static final int TASK_CALLENGE = 5;
		public static final int TASK_GETPLANRECORDCOUNT = 6;

		public static final int TASK_REFRESHTODAYPLAN = 7;
		public static final int TASK_SIGNPLAN = 8;
		public static final int TASK_RELEASESYN = 9;

		public static final int TASK_REFRESH_HISTORY_RECORD = 10;
		public static final int TASK_GETPLANITEMLIST = 11;
		
		public static final int TASK_GETPLAN = 12;
		public static final int TASK_EDITPLAN = 13;
		public static final int TASK_CHANGE_PLAN_STATU = 14;
		public static final int TASK_GETPLAN_FROM_HISTORY = 15;
		public static final int TASK_SIGNPLAN_IN_JUST_DO = 16;
		public static final int TASK_DELETE_PLAN = 17;
		
		public static final int TASK_UPDATE_SINA_FRIENDS = 18;
		public static final int TASK_UPDATE_QQ_FRIENDS = 19;
		public static final int TASK_AUTO_LOGIN = 20;
		public static final int TASK_NO_WEIBO = 21;

		public static final int TASK_UPDATE_PLAN_ALARM = 22;
		public static final int TASK_STEP_CHALLENGE = 23;

	/** 
	* @return taskId
	*/ 
	public int getTaskId() {
		return taskId;
	}
	/** 
	* @param taskId 要设置的 taskId
	*/ 
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	/** 
	* @return params
	*/ 
	public Map getParams() {
		return params;
	}
	/** 
	* @param params 要设置的 params
	*/ 
	public void setParams(Map params) {
		this.params = params;
	}
	/**
	 * Leaves taskId at 0, which matches no constant, and params null until the setters are called.
	 */
	public XiaoqiangTask(){
		
	}
	
	public XiaoqiangTask(int taskId,Map params){
		this.taskId = taskId;
		this.params = params;
	}
}
