/*
 * Shared setup for tests that need a logged-in QQ user who already owns a plan for today. It
 * creates the account and the plan directly through UserManager and PlanManager, then logs in
 * through the QQ button. Helpers let a test sign an item server-side, place the GPS fix, open a
 * tab's screen and look up the local alarm row. Subclasses start with logInWithPlan, after which
 * made holds the created plan.
 */
package com.daltabex.qfxq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.daltabex.qfxq.activity.HomeActivity;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.PlanManager;
import com.daltabex.qfxq.logic.UserManager;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

/** A returning QQ user with a plan for today at (LAT, LNG), made beforehand with the fields SetChallenge5 sends. */
public abstract class TodayPlanSupport extends AppTestSupport {
	/**
	 * These match the 天安门 row of MKSearch's place table, so reverse geocoding the plan's spot
	 * returns that row exactly.
	 */
	static final double LAT = 39.9087, LNG = 116.3975;
	static final String NAME = "晨跑";

	@Before
	public void clearReload() {
		// HomeActivity.reload is static, so it is cleared before each test; otherwise one test's
		// value would carry into the next.
		HomeActivity.reload = false;
	}

	/** The plan made before logging in. */
	protected PlanResult made;

	/** The QQ account logIn signs in with, made on the server before logging in; gives its user id. */
	protected static String account() {
		// the QQ stand-in's token for the PIN logIn hands over
		return ((User) UserManager.loginFromSyn(loginParams("snsClass", Constants.QQ_SYN, "accessToken", "qq-123456",
				"accessTokenSecret", "qq-secret-123456"))).getId();
	}

	/** Logs in with QQ, the plan (rule, today at time) having been made for that account first. */
	protected MainTabActivity logInWithPlan(int rule, String time) throws Exception {
		// Order matters here: both the account and the plan exist on the server before the QQ
		// button is pressed.
		made = newPlan(account(), rule, time);
		return logIn(R.id.qqLoginButton);
	}

	protected static PlanResult newPlan(String userId, int rule, String time) {
		return newPlan(userId, rule, time, NAME);
	}

	protected static PlanResult newPlan(String userId, int rule, String time, String name) {
		Date start = new Date();
		// Rule 0 gives a single day. Any other rule spans today plus two more days (2 × 86,400,000
		// ms), so rule 1, for example, gives three item dates.
		Date end = new Date(start.getTime() + (rule == 0 ? 0 : 2 * 86400000L));
		String today = DateUtil.toString(start, "yyyy-MM-dd");
		// planItemDates comes from getDateItems with the same start, end and rule, so the items
		// agree with the dates sent. The coordinates go as strings.
		return (PlanResult) PlanManager.newPlan(params("/plan/newPlan.action", "userId", userId, "planName", name,
				"planClass", 1, "planRule", rule, "planCity", "北京", "lateDescription", "不迟到", "atSinas", "",
				"atQqs", "qq_ajie", "startDate", today, "endDate", DateUtil.toString(end, "yyyy-MM-dd"),
				"signTime", today + " " + time, "awake", 0, "allowEdit", true, "longitude", LNG + "", "latitude", LAT + "",
				"placeDes", "天安门", "planItemDates", DateUtil.getDateItems(start, end, rule)));
	}

	/** Signs the item on the server, as another device would. */
	protected static PlanRecord signElsewhere(PlanItem item) {
		return PlanManager.signPlan(params("/plan/signPlan.action", "planItemId", item.getId()));
	}

	/** The device's location, metres north of the plan's place. */
	protected static void locate(double metresNorth) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		// One degree of latitude is taken as 111195 m, so 50 m north adds about 0.00045°.
		// Longitude stays fixed, so the distance to the plan equals the offset.
		loc.setLatitude(LAT + metresNorth / 111195.0);
		loc.setLongitude(LNG);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
	}

	/** Launches the tab's screen from its spec's intent, as the TabHost would. */
	protected static <T extends Activity> ActivityController<T> tab(MainTabActivity tabs, int index, Class<T> screen) {
		// The spec is looked up by its tag, which is the tab's label string. Its content intent
		// then starts the given screen class.
		Intent content = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag(tabs, index))).getContentAsIntent();
		return Robolectric.buildActivity(screen, content).setup();
	}

	protected static <T extends Activity> T openTab(MainTabActivity tabs, int index, Class<T> screen) {
		return tab(tabs, index, screen).get();
	}

	private static String tag(MainTabActivity tabs, int index) {
		// The index runs from 0 to 4 in tab order; any other value throws
		// ArrayIndexOutOfBoundsException.
		int[] names = { R.string.home, R.string.challenge, R.string.my_plan, R.string.just_do_it, R.string.more };
		return tabs.getString(names[index]);
	}

	protected static boolean hasAlarmRow(PlanItem item) {
		// Opens a fresh helper on the local database xiaoqiang, version 1, and reports whether it
		// has a row for the item's id.
		return new MySqlHelper(RuntimeEnvironment.getApplication(), "xiaoqiang", null, 1).selectFromPlanItemId(item.getId()) != null;
	}
}
