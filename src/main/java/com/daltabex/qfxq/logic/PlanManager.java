/*
 * Sends plan operations to a server and turns each JSON reply into model objects. Every method
 * reads the target address from the "commitServerUrl" entry of the task map. It hands the whole
 * map to StringUtil to build the request parameters, fetches the reply text through HttpUtil, and
 * parses it with JsonUtil into the type the caller expects. The class holds no state, so its
 * methods can be called in any order, and the map is their only input. newPlan and editPlan can
 * return two different types, so callers must check the runtime type of what they get.
 */
package com.daltabex.qfxq.logic;

import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.model.RecordCount;
import com.daltabex.qfxq.util.HttpUtil;
import com.daltabex.qfxq.util.JsonUtil;
import com.daltabex.qfxq.util.StringUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class PlanManager {

	/**
	 * A reply counts as a created plan only if it parses into a PlanResult whose plan is set.
	 * Otherwise the same text is parsed a second time as an OperateResult, and the caller receives
	 * that instead.
	 */
	public static Object newPlan(Map taskParams){
		// The cast needs a String value, so any other type throws ClassCastException. A missing
		// key gives a null address, which is passed on to HttpUtil as it is.
		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);

		String reslut = HttpUtil.getStringFromService(commitServerUrl, params);
		PlanResult planResult = JsonUtil.getObjectFromJsonString(reslut, PlanResult.class);

		OperateResult oprateResult;
		Object o;
		if(null != planResult && planResult.getPlan() != null){
			o = planResult;
		}else{
			oprateResult = JsonUtil.getObjectFromJsonString(reslut, OperateResult.class);
			o = oprateResult;
		}
		return o;
	} 

	/**
	 * Uses the same two-way check as newPlan: a PlanResult with a plan set, or else the reply read
	 * again as an OperateResult.
	 */
	public static Object editPlan(Map taskParams){
		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);

		String reslut = HttpUtil.getStringFromService(commitServerUrl, params);
		PlanResult planResult = JsonUtil.getObjectFromJsonString(reslut, PlanResult.class);

		Object o;
		OperateResult oprateResult;
		if(null != planResult && planResult.getPlan() != null){
			o = planResult;
		}else{
			oprateResult = JsonUtil.getObjectFromJsonString(reslut, OperateResult.class);
			o = oprateResult;
		}
		return o; 
	}

	/**
	 * Parses the reply once as a RecordCount, with no fallback type.
	 */
	public static RecordCount getRecordCount(Map taskParams){
		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);
		String result = HttpUtil.getStringFromService(commitServerUrl, params);
		
		RecordCount rc = JsonUtil.getObjectFromJsonString(result, RecordCount.class);
		return rc;
	}
	
	public static List<PlanResult> refreshTodayPlan(Map taskParams){

		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);
		
		String reslut = HttpUtil.getStringFromService(commitServerUrl, params);
		// The anonymous TypeToken subclass keeps the generic type List<PlanResult> at runtime, so
		// Gson builds each element as a PlanResult rather than as a generic map.
		List<PlanResult> planResultList = JsonUtil.json2bean(reslut, new TypeToken<List<PlanResult>>(){}.getType());
		
		// Returns the parsed list unchanged, which is null whenever the parse gave null.
		return (null != planResultList)?planResultList:null;
	}
	
	/**
	 * The reply is read only as a PlanRecord, so a failure reply arrives as whatever that parse
	 * makes of it.
	 */
	public static PlanRecord signPlan(Map taskParams){
		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);

		String result = HttpUtil.getStringFromService(commitServerUrl, params);
		
		PlanRecord pr = JsonUtil.getObjectFromJsonString(result, PlanRecord.class);
		return pr;
	}
	
	/**
	 * The reply is read only as an OperateResult. runPause and deletePlan follow the same pattern.
	 */
	public static OperateResult releaseSyn(Map taskParams){

		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);
	
		String result = HttpUtil.getStringFromService(commitServerUrl, params);

		OperateResult or = JsonUtil.getObjectFromJsonString(result, OperateResult.class);
		return or;
	}

	public static List<PlanRecord> refreshHistoryRecord(Map taskParams){

		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);
		
		String reslut = HttpUtil.getStringFromService(commitServerUrl, params);
		// The element type is fixed by the TypeToken in the same way as in refreshTodayPlan, here
		// as PlanRecord.
		List<PlanRecord> planRecordList = JsonUtil.json2bean(reslut, new TypeToken<List<PlanRecord>>(){}.getType());
		
		return (null != planRecordList)?planRecordList:null;
	}

	public static List<PlanItem> getPlanItemListByUser(Map taskParams){

		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);
		
		String reslut = HttpUtil.getStringFromService(commitServerUrl, params);
		// Returns null in the same way when the parse gives null.
		List<PlanItem> planItemList = JsonUtil.json2bean(reslut, new TypeToken<List<PlanItem>>(){}.getType());

		return (null != planItemList)?planItemList:null;
	}

	public static Plan getPlanByPlanId(Map taskParams){

		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);

		String result = HttpUtil.getStringFromService(commitServerUrl, params);
		Plan plan = JsonUtil.getObjectFromJsonString(result, Plan.class);
		return plan;
	}
	
	public static OperateResult runPause(Map taskParams){
		
		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);
		String result = HttpUtil.getStringFromService(commitServerUrl, params);

		OperateResult or = JsonUtil.getObjectFromJsonString(result, OperateResult.class);
		return or;
	}

	/**
	 * A single parse as PlanResult, without the plan check that newPlan applies.
	 */
	public static PlanResult getPlanResultByPlanRecordId(Map taskParams){

		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);
		String result = HttpUtil.getStringFromService(commitServerUrl, params);

		PlanResult pR = JsonUtil.getObjectFromJsonString(result, PlanResult.class);
		return pR;
	}

	public static OperateResult deletePlan(Map taskParams) {
		String commitServerUrl = (String)taskParams.get("commitServerUrl");
		List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);
		String result = HttpUtil.getStringFromService(commitServerUrl, params);

		OperateResult or = JsonUtil.getObjectFromJsonString(result, OperateResult.class);
		return or;

	}
}
