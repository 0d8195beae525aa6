/*
 * Robolectric tests of the More tab, built on the support base class's login and task helpers.
 * Each test logs in, then opens MoreActivity with the intent the tab host holds for it. It then
 * acts on the screen's views or confirm dialogs and checks three places: the views, the static
 * MainService.nowUser, and the friends table read back through MySqlHelper. The field more is
 * shared state: openMore sets it, and text, image and bindQQ all read it, so openMore must run
 * before them. bindQQ returns from the QQ authorization screen into that same controller.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.daltabex.qfxq.activity.LoginActivity;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.MoreActivity;
import com.daltabex.qfxq.activity.QQWeiboActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.SetChallenge5;
import com.daltabex.qfxq.activity.SetChallengeWordActivity;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.PlanManager;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.widget.XiaoqiangMultiAutoCompleteTextView;
import com.tencent.weibo.utils.OAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weibo4android.Paging;
import weibo4android.Weibo;

/** The More tab: account, bound microblogs, their friends as @ suggestions, log out. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTestSupport {
	/**
	 * The PIN given to authorize; bindQQShowsBoundAndSyncsFriends rebuilds the token as "qq-" plus
	 * this value, so the two must change together.
	 */
	private static final String QQ_PIN = "654321";
	/**
	 * Controller of the More screen under test, null until openMore runs; it is kept as a
	 * controller so bindQQ can pause and resume it.
	 */
	private ActivityController<MoreActivity> more;

	/** Opens the More tab from the intent its tab spec holds. */
	private MoreActivity openMore(MainTabActivity tabs) {
		// Two shadows are involved: the tab host's gives the spec tagged with the More label, and
		// the spec's gives its content intent, so the screen starts exactly as the tab would start
		// it.
		Intent tab = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tabs.getString(R.string.more))).getContentAsIntent();
		more = Robolectric.buildActivity(MoreActivity.class, tab).setup();
		return more.get();
	}

	/**
	 * Reads a view of the open More screen as text; the id must name a TextView or the cast fails.
	 */
	private String text(int id) {
		return ((TextView) more.get().findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so checked states compare
	 * as R.drawable constants instead of pixels.
	 */
	private int image(int id) {
		return shadowOf(((ImageView) more.get().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Binds QQ from the More screen: its screen, the provider's PIN, task 4, then back to More. */
	private void bindQQ() throws Exception {
		// While QQ is unbound this click starts QQWeiboActivity, which the next line builds from
		// the recorded intent.
		more.get().findViewById(R.id.qq_bind).performClick();
		Activity qq = Robolectric.buildActivity(QQWeiboActivity.class, shadowOf(more.get()).getNextStartedActivity()).setup().get();
		authorize(qq, QQ_PIN);
		runTasks();
		// The QQ screen finishes only once the queued work has completed the binding, so this
		// proves the bind went through.
		assertTrue(qq.isFinishing());
		// Pausing and resuming runs More's resume handling again, which the assertions after
		// bindQQ need to see the new binding.
		more.pause().resume();
	}

	private static List<String> friends(String type) {
		// Opens the app's "xiaoqiang" database at version 1 and lists one friend type; column 1
		// holds the name as shown.
		Cursor c = new MySqlHelper(RuntimeEnvironment.getApplication(), "xiaoqiang", null, 1).selectFromFriends(type, "");
		List<String> names = new ArrayList<String>();
		// On an empty cursor isAfterLast is already true, so an empty table gives an empty list.
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			names.add(c.getString(1));
		}
		return names;
	}

	/** Name, bound accounts (the login account's box fixed), and success/late counts from the records. */
	@Test
	public void showsAccountBindingsAndCounts() throws Exception {
		logIn(R.id.sinaLoginButton);
		PlanResult plan = (PlanResult) PlanManager.newPlan(params("/plan/newPlan.action", "userId", MainService.nowUser.getId(),
				"planName", "run", "planRule", "0", "awake", "0", "signTime", "2024-01-01 12:00", "planItemDates",
				day(-1) + "," + day(1)));
		for (PlanItem item : plan.getPlan().getPlanItems()) {	// yesterday's is late, tomorrow's on time
			PlanManager.signPlan(params("/plan/signPlan.action", "planItemId", item.getId()));
		}
		// A second LoginActivity finds the saved token and logs in by itself; its next started
		// activity is the tab screen built below.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();	// the saved token
		runTasks();
		// Captured before the tabs start, so the assertSame below shows the tab screen raised no
		// new dialog; the check also holds when both are null.
		AlertDialog lastDialog = ShadowAlertDialog.getLatestAlertDialog();
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		assertSame(lastDialog, ShadowAlertDialog.getLatestAlertDialog());	// a user with plans is not told
		openMore(tabs);
		assertEquals(MainService.nowUser.getName(), text(R.id.userName));
		assertEquals(MainService.nowUser.getName(), text(R.id.sinaUserName));
		assertEquals("", text(R.id.qqUserName));
		// The login account's box uses check_no_edit and ignores clicks, so it cannot be unbound,
		// while QQ starts unbound.
		assertEquals(R.drawable.check_no_edit, image(R.id.sina_bind));
		assertFalse(more.get().findViewById(R.id.sina_bind).isClickable());
		assertEquals(R.drawable.no_check, image(R.id.qq_bind));
		// One late sign (yesterday's item) and one on-time sign (tomorrow's) give a count of one
		// each.
		assertEquals("1次", text(R.id.signCount));
		assertEquals("1次", text(R.id.lateCount));
	}

	/** Binding QQ (task 4) shows it bound and syncs its follows (task 19) as nick(name). */
	@Test
	public void bindQQShowsBoundAndSyncsFriends() throws Exception {
		openMore(logIn(R.id.sinaLoginButton));
		bindQQ();
		String token = "qq-" + QQ_PIN;
		assertEquals(OAuthClient.accountName(token), text(R.id.qqUserName));
		assertEquals(R.drawable.checked, image(R.id.qq_bind));
		// Two syncs: the Sina one from login plus the new QQ one.
		assertEquals(2, MainService.nowUser.getUserSyns().size());
		// The account's IDOLS row is flat pairs of name then nick, so the pair "a","A" would be
		// expected as "A(a)"; order counts because the lists compare in order.
		String[] idols = OAuthClient.IDOLS[OAuthClient.account(token)];
		List<String> expected = new ArrayList<String>();
		for (int i = 0; i < idols.length; i += 2) {
			expected.add(idols[i + 1] + "(" + idols[i] + ")");
		}
		assertEquals(expected, friends(Constants.QQ_FRIENDS));
	}

	/** The Sina follows synced at login (task 18) are the @ suggestions with no text typed; no QQ friends, no QQ suggestions. */
	@Test
	public void syncedFriendsAreAtSuggestions() throws Exception {
		logIn(R.id.sinaLoginButton);
		Weibo weibo = new Weibo();
		// A separate client with the access token saved at login and an empty secret lists the
		// first 100 follows, the same list the app is expected to have stored.
		weibo.setToken(RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_USER_SETTING", 0).getString("accessToken", ""), "");
		List<String> follows = new ArrayList<String>();
		for (weibo4android.User u : weibo.getFriendsStatuses(new Paging(1, 100))) {
			follows.add(u.getName());
		}
		assertEquals(follows, friends(Constants.SINA_FRIENDS));
		for (Activity screen : Arrays.asList(Robolectric.buildActivity(SetChallenge5.class).setup().get(),
				Robolectric.buildActivity(SetChallengeWordActivity.class).setup().get())) {
			XiaoqiangMultiAutoCompleteTextView sinaAt = (XiaoqiangMultiAutoCompleteTextView) screen.findViewById(R.id.challengeSinaAt);
			ListAdapter suggestions = sinaAt.getAdapter();
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < suggestions.getCount(); i++) {
				shown.add((String) suggestions.getItem(i));
			}
			assertEquals(follows, shown);
			assertEquals("", sinaAt.getText().toString());
			// True on empty text means the widget's filter threshold is met at zero characters, so
			// the dropdown can open before anything is typed.
			assertTrue(sinaAt.enoughToFilter());
			// No QQ friends are stored, so the QQ field gets no adapter at all.
			assertNull(((XiaoqiangMultiAutoCompleteTextView) screen.findViewById(R.id.challengeQQAt)).getAdapter());
		}
	}

	/** Unbinding asks, then task 21 drops the binding and that account's friends only. */
	@Test
	public void unbindDropsBindingAndItsFriends() throws Exception {
		openMore(logIn(R.id.sinaLoginButton));
		bindQQ();
		// Now that QQ is bound, the same box asks to unbind instead of starting authorization.
		more.get().findViewById(R.id.qq_bind).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.get().getString(R.string.no_bind_qq), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the dialog click posted to the main looper before the queued tasks run.
		shadowOf(Looper.getMainLooper()).idle();
		runTasks();
		assertEquals("", text(R.id.qqUserName));
		assertEquals(R.drawable.no_check, image(R.id.qq_bind));
		assertEquals(1, MainService.nowUser.getUserSyns().size());
		assertTrue(friends(Constants.QQ_FRIENDS).isEmpty());
		// Sina's friends remain, so the delete is limited to the unbound type.
		assertFalse(friends(Constants.SINA_FRIENDS).isEmpty());
	}

	/** Log out asks, then clears the saved login and the local tables and opens the login screen. */
	@Test
	public void logOutClearsLoginAndReturnsToLogin() throws Exception {
		openMore(logIn(R.id.sinaLoginButton));
		more.get().findViewById(R.id.logout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.get().getString(R.string.confirm_logout), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The whole preference file is emptied, not just the token.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_USER_SETTING", 0).getAll().isEmpty());
		assertTrue(friends(Constants.SINA_FRIENDS).isEmpty());
		assertNull(MainService.nowUser);
		assertTrue(more.get().isFinishing());
		Intent login = shadowOf(more.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Building the login screen from the intent it was handed would start auto-login if any
		// token were left.
		Robolectric.buildActivity(LoginActivity.class, login).setup();
		assertTrue(MainService.allTask.isEmpty());	// no saved token: no auto-login
	}
}
