// Stand-in for the app's backend: an in-memory HTTP server on localhost:8089 answering the
// /user/*.action and /plan/*.action requests the app sends, with the JSON its managers parse.
package com.daltabex.qfxq.server;

import com.daltabex.qfxq.logic.OperateResult;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.RecordCount;
import com.daltabex.qfxq.model.SignSynRemark;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.model.UserSyn;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.weibo.utils.OAuthClient;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import weibo4android.Weibo;

public class XiaoqiangServer implements HttpHandler {
	public static final int PORT = 8089;
	/** Records per page of getPlanRecordPaging.action. */
	public static final int PAGE_SIZE = 10;

	private static XiaoqiangServer instance;

	/**
	 * Writes the plain fields of a model only; lists and linked models are added by the methods
	 * at the end, one level deep, so no reply carries a back-reference.
	 */
	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").disableHtmlEscaping()
			.setExclusionStrategies(new ExclusionStrategy() {
				public boolean shouldSkipField(FieldAttributes f) {
					return f.getDeclaredClass() == List.class
							|| f.getDeclaredClass().getName().startsWith("com.daltabex.qfxq.model.");
				}

				public boolean shouldSkipClass(Class<?> c) {
					return false;
				}
			}).create();

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Plan> plans = new LinkedHashMap<String, Plan>();
	private final Map<String, PlanItem> items = new HashMap<String, PlanItem>();
	private final Map<String, PlanRecord> records = new LinkedHashMap<String, PlanRecord>();
	private int seq;

	/** Starts the server once per JVM and returns the running one. */
	public static synchronized XiaoqiangServer start() {
		if (instance == null) {
			try {
				XiaoqiangServer server = new XiaoqiangServer();
				HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
				http.createContext("/", server);
				http.start();
				instance = server;
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("XiaoqiangServer on http://localhost:" + PORT);
		Thread.currentThread().join();
	}

	/** Forgets every user, binding, plan, item and record. */
	public synchronized void reset() {
		users.clear();
		plans.clear();
		items.clear();
		records.clear();
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			out = route(ex.getRequestURI().getPath(), params(ex));
		} catch (Exception e) {
			out = result(false, e.getMessage() != null ? e.getMessage() : e.toString());
		}
		boolean html = out instanceof String;
		byte[] body = (out == null ? "not found" : html ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=UTF-8");
		ex.sendResponseHeaders(out == null ? 404 : 200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** The query and the form-encoded body together. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private Object route(String path, Map<String, String> p) throws ParseException {
		switch (path) {
		case "/user/registerAndLogin.action":
			return login(p);
		case "/user/operateUserSyn.action":
			return Boolean.parseBoolean(p.get("remove")) ? unbind(p) : bind(p);
		case "/user/synBack.action":
			return synBack(p.get("oauth_verifier"));
		case "/plan/newPlan.action":
			return newPlan(p);
		case "/plan/updatePlan.action":
			return updatePlan(p);
		case "/plan/changePlanState.action":
			return changePlanState(p);
		case "/plan/deletePlan.action":
			return deletePlan(p);
		case "/plan/signPlan.action":
			return signPlan(p);
		case "/plan/releaseSynBySign.action":
			return releaseSyn(p);
		case "/plan/getPlanRecordCount.action":
			return recordCount(p);
		case "/plan/getPlanResultToday.action":
			return today(findUser(p.get("userId")));
		case "/plan/getPlanRecordPaging.action":
			List<PlanRecord> all = recordsOf(findUser(p.get("userId")));
			int start = Math.min(all.size(), Integer.parseInt(p.getOrDefault("start", "0")));
			return array(all.subList(start, Math.min(all.size(), start + PAGE_SIZE)), this::record);
		case "/plan/getPlanItemListByUser.action":
			return array(itemsOf(findUser(p.get("userId"))), this::item);
		case "/plan/getPlanByPlanId.action":
			return plan(findPlan(p.get("planId")), true);
		case "/plan/getPlanResultByPlanRecordId.action":
			PlanRecord r = need(records.get(p.get("planRecordId")), "no planRecord " + p.get("planRecordId"));
			return planResult(r.getPlan(), r.getPlanItem());
		}
		return null;
	}

	/** The OAuth callback page; the sign-in screens read the PIN from its last quoted value. */
	private static String synBack(String pin) {
		return "<html><head><title>xiaoqiang</title></head><body>"
				+ (pin == null ? "" : "xiaoqiangSynPin=\"" + pin.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"")
				+ "</body></html>";
	}

	/** The user bound to the token, made on its first login with the account's name. */
	private JsonElement login(Map<String, String> p) {
		require(p, "snsClass", "accessToken");
		int sns = Integer.parseInt(p.get("snsClass"));
		String token = p.get("accessToken");
		for (User u : users.values()) {
			for (UserSyn s : u.getUserSyns()) {
				if (s.getSysClass() == sns && token.equals(s.getAccessToken())) {
					return user(u);
				}
			}
		}
		String name = sns == Constants.SINA_SYN ? Weibo.accountName(token)
				: sns == Constants.QQ_SYN ? OAuthClient.accountName(token) : need(null, "unknown snsClass " + sns);
		User u = new User();
		u.setId(id());
		u.setName(name);
		u.setFromSns(sns);
		u.setUserSyns(new ArrayList<UserSyn>());
		users.put(u.getId(), u);
		addSyn(u, sns, token, p.get("accessTokenSecret"), name);
		return user(u);
	}

	private JsonElement bind(Map<String, String> p) {
		require(p, "userSyn.user.id", "userSyn.sysClass", "userSyn.accessToken");
		return gson.toJsonTree(addSyn(findUser(p.get("userSyn.user.id")), Integer.parseInt(p.get("userSyn.sysClass")),
				p.get("userSyn.accessToken"), p.get("userSyn.accessTokenSecret"), p.get("userSyn.synName")));
	}

	private UserSyn addSyn(User u, int sns, String token, String secret, String name) {
		UserSyn s = new UserSyn();
		s.setId(id());
		s.setUser(u);
		s.setSysClass(sns);
		s.setAccessToken(token);
		s.setAccessTokenSecret(secret);
		s.setSynName(name);
		u.getUserSyns().add(s);
		return s;
	}

	private JsonElement unbind(Map<String, String> p) {
		for (User u : users.values()) {
			for (UserSyn s : u.getUserSyns()) {
				if (s.getId().equals(p.get("userSyn.id"))) {
					u.getUserSyns().remove(s);
					return gson.toJsonTree(s);
				}
			}
		}
		return need(null, "no userSyn " + p.get("userSyn.id"));
	}

	private JsonElement newPlan(Map<String, String> p) throws ParseException {
		require(p, "userId", "planName", "planRule", "signTime", "awake", "planItemDates");
		Plan plan = new Plan();
		plan.setUser(findUser(p.get("userId")));
		plan.setId(id());
		plan.setCreateAt(new Date());
		plan.setPlanItems(new ArrayList<PlanItem>());
		plan.setPlanRecords(new ArrayList<PlanRecord>());
		setPlan(plan, p);
		plans.put(plan.getId(), plan);
		addItems(plan, p, "");
		return planResult(plan, todayItem(plan));
	}

	/** Unsigned items from fromDay on give way to those of the new dates; signed items stay. */
	private JsonElement updatePlan(Map<String, String> p) throws ParseException {
		require(p, "planId", "planRule", "signTime", "awake", "planItemDates", "fromDay");
		Plan plan = findPlan(p.get("planId"));
		setPlan(plan, p);
		String fromDay = day(parse(p.get("fromDay"), "yyyy-MM-dd"));
		for (PlanItem i : new ArrayList<PlanItem>(plan.getPlanItems())) {
			if (i.getSignState() == 0 && day(i.getOccurTime()).compareTo(fromDay) >= 0) {
				plan.getPlanItems().remove(i);
				items.remove(i.getId());
			}
		}
		addItems(plan, p, fromDay);
		return planResult(plan, todayItem(plan));
	}

	private void setPlan(Plan plan, Map<String, String> p) throws ParseException {
		plan.setName(p.get("planName"));
		plan.setPlanClass(p.get("planClass"));
		plan.setPlanRule(Integer.valueOf(p.get("planRule")));
		plan.setPlanCity(p.get("planCity"));
		plan.setLateDescription(p.get("lateDescription"));
		plan.setAtSinas(p.get("atSinas"));
		plan.setAtQqs(p.get("atQqs"));
		plan.setStartDate(parse(p.get("startDate"), "yyyy-MM-dd"));
		plan.setEndDate(parse(p.get("endDate"), "yyyy-MM-dd"));
		plan.setSignTime(parse(p.get("signTime"), "yyyy-MM-dd HH:mm"));
		plan.setAwake(Integer.valueOf(p.get("awake")));
		plan.setAllowEdit(!"false".equals(p.get("allowEdit")));
		plan.setUpdateAt(new Date());
	}

	/** One item for each planItemDates date from fromDay on that has none, at signTime's time. */
	private void addItems(Plan plan, Map<String, String> p, String fromDay) throws ParseException {
		String time = DateUtil.toString(plan.getSignTime(), "HH:mm");
		for (String date : p.get("planItemDates").split(",")) {
			String d = day(parse(date.trim(), "yyyy-MM-dd"));
			boolean taken = d.compareTo(fromDay) < 0;
			for (PlanItem i : plan.getPlanItems()) {
				taken |= day(i.getOccurTime()).equals(d);
			}
			if (!taken) {
				PlanItem i = new PlanItem();
				i.setId(id());
				i.setPlan(plan);
				i.setOccurTime(parse(d + " " + time, "yyyy-MM-dd HH:mm"));
				i.setAwake(plan.getAwake());
				i.setLongitude(number(p.get("longitude")));
				i.setLatitude(number(p.get("latitude")));
				i.setPlaceDes(p.get("placeDes"));
				i.setAvailable(plan.getAvailable());
				i.setPlanRecords(new ArrayList<PlanRecord>());
				plan.getPlanItems().add(i);
				items.put(i.getId(), i);
			}
		}
		plan.getPlanItems().sort(Comparator.comparing(PlanItem::getOccurTime));
	}

	private JsonElement changePlanState(Map<String, String> p) {
		Plan plan = findPlan(p.get("id"));
		boolean state = Boolean.parseBoolean(p.get("state"));
		plan.setAvailable(state);
		plan.setUpdateAt(new Date());
		for (PlanItem i : plan.getPlanItems()) {
			if (Boolean.parseBoolean(p.get("batch")) && i.getSignState() == 0) {
				i.setAvailable(state);
			}
		}
		return result(true, state ? "计划已启用" : "计划已暂停");
	}

	private JsonElement deletePlan(Map<String, String> p) {
		Plan plan = findPlan(p.get("planId"));
		plans.remove(plan.getId());
		for (PlanItem i : plan.getPlanItems()) {
			items.remove(i.getId());
		}
		for (PlanRecord r : plan.getPlanRecords()) {
			records.remove(r.getId());
		}
		return result(true, "计划已删除");
	}

	/** A success when signed before the end of the item's minute, else late. */
	private JsonElement signPlan(Map<String, String> p) {
		PlanItem i = need(items.get(p.get("planItemId")), "no planItem " + p.get("planItemId"));
		need(i.getSignState() == 0 ? i : null, "planItem " + i.getId() + " is signed");
		PlanRecord r = new PlanRecord();
		r.setId(id());
		r.setPlan(i.getPlan());
		r.setPlanItem(i);
		r.setHappenTime(new Date());
		r.setIsSuccess(r.getHappenTime().getTime() < i.getOccurTime().getTime() + 60000);
		r.setLongitude(number(p.get("longitude")));
		r.setLatitude(number(p.get("latitude")));
		r.setSignSynRemarks(new ArrayList<SignSynRemark>());
		i.setSignState(r.getIsSuccess() ? 1 : 2);
		i.getPlanRecords().add(r);
		i.getPlan().getPlanRecords().add(r);
		records.put(r.getId(), r);
		return record(r);
	}

	/** The remark is kept on the record once for each named account bound to its user. */
	private JsonElement releaseSyn(Map<String, String> p) {
		PlanRecord r = need(records.get(p.get("planRecordId")), "no planRecord " + p.get("planRecordId"));
		for (String synId : p.getOrDefault("synIds", "").split(",")) {
			for (UserSyn s : r.getPlan().getUser().getUserSyns()) {
				if (s.getId().equals(synId.trim())) {
					SignSynRemark remark = new SignSynRemark(r, s.getId(), s.getSysClass(), p.get("signRemark"));
					remark.setId(id());
					r.getSignSynRemarks().add(remark);
				}
			}
		}
		return result(true, "分享成功");
	}

	private JsonElement recordCount(Map<String, String> p) {
		RecordCount count = new RecordCount();
		for (PlanItem i : findPlan(p.get("planId")).getPlanItems()) {
			if (i.getSignState() == 1) {
				count.setSuccess(count.getSuccess() + 1);
			} else if (i.getSignState() == 2) {
				count.setLate(count.getLate() + 1);
			} else {
				count.setTodo(count.getTodo() + 1);
			}
		}
		return gson.toJsonTree(count);
	}

	private User findUser(String id) {
		return need(users.get(id), "no user " + id);
	}

	private Plan findPlan(String id) {
		return need(plans.get(id), "no plan " + id);
	}

	/** A request that cannot be done ends here; the message is the reason in the reply. */
	private static <T> T need(T found, String reason) {
		if (found == null) {
			throw new IllegalArgumentException(reason);
		}
		return found;
	}

	private static void require(Map<String, String> p, String... names) {
		for (String name : names) {
			need(p.get(name) == null || p.get(name).trim().isEmpty() ? null : name, name + " is missing");
		}
	}

	private List<Plan> plansOf(User u) {
		List<Plan> list = new ArrayList<Plan>();
		for (Plan plan : plans.values()) {
			if (plan.getUser() == u) {
				list.add(plan);
			}
		}
		return list;
	}

	private List<PlanItem> itemsOf(User u) {
		List<PlanItem> list = new ArrayList<PlanItem>();
		for (Plan plan : plansOf(u)) {
			list.addAll(plan.getPlanItems());
		}
		list.sort(Comparator.comparing(PlanItem::getOccurTime));
		return list;
	}

	/** Newest first. */
	private List<PlanRecord> recordsOf(User u) {
		List<PlanRecord> list = new ArrayList<PlanRecord>();
		for (PlanRecord r : records.values()) {
			if (r.getPlan().getUser() == u) {
				list.add(r);
			}
		}
		Collections.reverse(list);
		return list;
	}

	private static PlanItem todayItem(Plan plan) {
		for (PlanItem i : plan.getPlanItems()) {
			if (DateUtil.isToday(i.getOccurTime())) {
				return i;
			}
		}
		return null;
	}

	// The replies. A linked model is written one level deep: the plan of an item or a record
	// comes with empty lists, and so do an item's records.

	private JsonObject user(User u) {
		JsonObject o = gson.toJsonTree(u).getAsJsonObject();
		o.add("userSyns", array(u.getUserSyns(), gson::toJsonTree));
		o.add("plans", array(plansOf(u), plan -> plan(plan, true)));
		o.add("planItems", array(itemsOf(u), this::item));
		o.add("planRecords", array(recordsOf(u), this::record));
		o.add("planResults", today(u));
		return o;
	}

	/** Today's items with their plan and record. */
	private JsonArray today(User u) {
		JsonArray today = new JsonArray();
		for (Plan plan : plansOf(u)) {
			PlanItem item = todayItem(plan);
			if (item != null) {
				today.add(planResult(plan, item));
			}
		}
		return today;
	}

	private JsonObject plan(Plan plan, boolean withLists) {
		JsonObject o = gson.toJsonTree(plan).getAsJsonObject();
		o.add("planItems", withLists ? array(plan.getPlanItems(), this::item) : new JsonArray());
		o.add("planRecords", withLists ? array(plan.getPlanRecords(), this::record) : new JsonArray());
		return o;
	}

	private JsonObject item(PlanItem i) {
		JsonObject o = gson.toJsonTree(i).getAsJsonObject();
		o.add("plan", plan(i.getPlan(), false));
		o.add("planRecords", new JsonArray());
		return o;
	}

	private JsonObject record(PlanRecord r) {
		JsonObject o = gson.toJsonTree(r).getAsJsonObject();
		o.add("plan", plan(r.getPlan(), false));
		o.add("planItem", item(r.getPlanItem()));
		o.add("signSynRemarks", array(r.getSignSynRemarks(), gson::toJsonTree));
		return o;
	}

	/** A PlanResult: the plan with its lists, and the item and its record when there are. */
	private JsonObject planResult(Plan plan, PlanItem i) {
		JsonObject o = new JsonObject();
		o.add("plan", plan(plan, true));
		if (i != null) {
			o.add("planItem", item(i));
			if (!i.getPlanRecords().isEmpty()) {
				o.add("planRecord", record(i.getPlanRecords().get(0)));
			}
		}
		return o;
	}

	private JsonElement result(boolean success, String reason) {
		OperateResult result = new OperateResult();
		result.setSuccess(success);
		result.setReason(reason);
		return gson.toJsonTree(result);
	}

	private static <T> JsonArray array(List<T> list, Function<T, JsonElement> toJson) {
		JsonArray array = new JsonArray();
		for (T t : list) {
			array.add(toJson.apply(t));
		}
		return array;
	}

	private String id() {
		return String.valueOf(++seq);
	}

	private static Double number(String s) {
		return s == null || s.isEmpty() ? null : Double.valueOf(s);
	}

	private static Date parse(String s, String format) throws ParseException {
		return s == null || s.isEmpty() ? null : new SimpleDateFormat(format).parse(s);
	}

	private static String day(Date date) {
		return DateUtil.toString(date, "yyyy-MM-dd");
	}
}
