package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltabex.qfxq.logic.OperateResult;
import com.daltabex.qfxq.logic.PlanManager;
import com.daltabex.qfxq.logic.UserManager;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.model.RecordCount;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.model.UserSyn;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The server replacement, driven through the app's own PlanManager and UserManager. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest extends AppTestSupport {
	@Test
	public void loginBindAndUnbind() {
		Map<String, Object> login = loginParams("snsClass", Constants.SINA_SYN,
				"accessToken", "sina-121839", "accessTokenSecret", "sina-secret-121839");
		User user = (User) UserManager.loginFromSyn(login);
		assertEquals("sina_lili", user.getName());
		assertEquals(user.getId(), ((User) UserManager.loginFromSyn(login)).getId());

		UserSyn qq = UserManager.bindWeibo(params("/user/operateUserSyn.action", "userSyn.user.id", user.getId(),
				"userSyn.sysClass", Constants.QQ_SYN, "userSyn.accessToken", "qq-1", "userSyn.accessTokenSecret",
				"qq-secret-1", "userSyn.synName", "qq_ajie", "remove", false));
		assertEquals(2, ((User) UserManager.loginFromSyn(login)).getUserSyns().size());
		assertEquals(qq.getId(), UserManager.bindWeibo(params("/user/operateUserSyn.action", "userSyn.id", qq.getId(),
				"remove", true)).getId());
		assertEquals(1, ((User) UserManager.loginFromSyn(login)).getUserSyns().size());

		OperateResult refused = (OperateResult) UserManager.loginFromSyn(loginParams("snsClass", Constants.SINA_SYN,
				"accessToken", "", "accessTokenSecret", ""));
		assertFalse(refused.isSuccess());
	}

	@Test
	public void planLifeCycle() {
		User user = (User) UserManager.loginFromSyn(loginParams("snsClass", Constants.QQ_SYN,
				"accessToken", "qq-1", "accessTokenSecret", "qq-secret-1"));
		String dates = day(-1) + "," + day(0) + "," + day(1);
		PlanResult created = (PlanResult) PlanManager.newPlan(params("/plan/newPlan.action", "userId", user.getId(),
				"planName", "run", "planClass", 1, "planRule", 1, "planCity", "北京", "lateDescription", "go",
				"atSinas", "", "atQqs", "", "startDate", day(-1), "endDate", day(1), "signTime", day(-1) + " 23:59",
				"awake", 1, "allowEdit", true, "longitude", "116.404", "latitude", "39.915", "placeDes", "天安门",
				"planItemDates", dates));
		String planId = created.getPlan().getId();
		assertEquals(3, created.getPlan().getPlanItems().size());
		assertEquals(day(0) + " 23:59", DateUtil.toString(created.getPlanItem().getOccurTime(), "yyyy-MM-dd HH:mm"));

		List<PlanItem> items = PlanManager.getPlanItemListByUser(params("/plan/getPlanItemListByUser.action", "userId", user.getId()));
		assertEquals(3, items.size());
		assertEquals("run", items.get(0).getPlan().getName());
		PlanRecord late = PlanManager.signPlan(params("/plan/signPlan.action", "planItemId", items.get(0).getId(),
				"longitude", "116.404", "latitude", "39.915"));
		PlanRecord onTime = PlanManager.signPlan(params("/plan/signPlan.action", "planItemId", items.get(1).getId(),
				"longitude", "116.404", "latitude", "39.915"));
		assertFalse(late.getIsSuccess());
		assertTrue(onTime.getIsSuccess());
		assertTrue(PlanManager.releaseSyn(params("/plan/releaseSynBySign.action", "signRemark", "done",
				"planRecordId", onTime.getId(), "synIds", user.getUserSyns().get(0).getId())).isSuccess());

		RecordCount count = PlanManager.getRecordCount(params("/plan/getPlanRecordCount.action", "planId", planId));
		assertEquals(1, count.getSuccess());
		assertEquals(1, count.getLate());
		assertEquals(1, count.getTodo());
		List<PlanRecord> page = PlanManager.refreshHistoryRecord(params("/plan/getPlanRecordPaging.action", "userId",
				user.getId(), "start", 0));
		assertEquals(onTime.getId(), page.get(0).getId());
		assertEquals(2, page.size());
		assertEquals("run", PlanManager.getPlanResultByPlanRecordId(params("/plan/getPlanResultByPlanRecordId.action",
				"planRecordId", late.getId())).getPlan().getName());

		PlanResult edited = (PlanResult) PlanManager.editPlan(params("/plan/updatePlan.action", "planId", planId,
				"userId", user.getId(), "planName", "walk", "planClass", 1, "planRule", 1, "startDate", day(-1),
				"endDate", day(3), "signTime", day(0) + " 23:58", "awake", 0, "longitude", 116.404, "latitude", 39.915,
				"placeDes", "天安门", "planItemDates", day(0) + "," + day(1) + "," + day(2) + "," + day(3),
				"once", false, "fromDay", day(0), "lateDescription", "go", "atSinas", "", "atQqs", "", "planCity", "北京"));
		assertEquals("walk", edited.getPlan().getName());
		assertEquals(5, edited.getPlan().getPlanItems().size());	// two signed items stay, three new ones

		assertTrue(PlanManager.runPause(params("/plan/changePlanState.action", "id", planId, "batch", true, "state", false)).isSuccess());
		assertFalse(PlanManager.getPlanByPlanId(params("/plan/getPlanByPlanId.action", "planId", planId)).getAvailable());
		assertEquals(1, PlanManager.refreshTodayPlan(params("/plan/getPlanResultToday.action", "userId", user.getId())).size());
		assertTrue(PlanManager.deletePlan(params("/plan/deletePlan.action", "planId", planId)).isSuccess());
		assertEquals(0, PlanManager.getPlanItemListByUser(params("/plan/getPlanItemListByUser.action", "userId", user.getId())).size());
		assertFalse(PlanManager.deletePlan(params("/plan/deletePlan.action", "planId", planId)).isSuccess());
	}
}
