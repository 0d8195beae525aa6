/*
 * Robolectric tests for the login screen and the main tabs it opens. They cover both login
 * buttons, automatic login from a saved token, a saved token the server refuses, having no
 * network, the back-key exit prompt and moving a new user to the challenge tab. State shared
 * across a test is the static MainService.nowUser and the LOGIN_USER_SETTING shared preferences.
 * Login itself goes through inherited logIn, startLogin and runTasks.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.daltabex.qfxq.activity.ChallengeActivityGrid;
import com.daltabex.qfxq.activity.HomeActivity;
import com.daltabex.qfxq.activity.JustDoActivity;
import com.daltabex.qfxq.activity.LoginActivity;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.MoreActivity;
import com.daltabex.qfxq.activity.MyPlanActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.util.Constants;
import com.tencent.weibo.utils.OAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Weibo;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {
	@Test
	public void sinaLoginOpensMainTabs() throws Exception {
		assertNotNull(logIn(R.id.sinaLoginButton));
		// The user's name must be the one Weibo.accountName derives from the saved accessToken,
		// which ties the stored token to the logged-in user.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_USER_SETTING", 0).getString("accessToken", "");
		assertEquals(Weibo.accountName(token), MainService.nowUser.getName());
	}

	@Test
	public void qqLoginOpensMainTabs() throws Exception {
		assertNotNull(logIn(R.id.qqLoginButton));
		// The QQ button logs in the account that OAuthClient.accountName gives for "qq-123456" and
		// marks the user as coming from QQ_SYN.
		assertEquals(OAuthClient.accountName("qq-123456"), MainService.nowUser.getName());
		assertEquals(Constants.QQ_SYN, MainService.nowUser.getFromSns().intValue());
	}

	/** The token saved by a login logs in by itself on the next start (task 20). */
	@Test
	public void savedTokenLogsInAgain() throws Exception {
		logIn(R.id.sinaLoginButton);
		String userId = MainService.nowUser.getId();
		// Clearing nowUser makes the later id check prove the user was restored from the saved
		// token, not left over.
		MainService.nowUser = null;
		// the service runs on: a new login screen starts it again, which creates nothing new
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		runTasks();
		assertEquals(MainTabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(userId, MainService.nowUser.getId());
		// After handing over to MainTabActivity, the login screen finishes itself.
		assertTrue(again.isFinishing());
	}

	/** A saved token the server refuses (no snsClass saved) shows its reason and stays on login. */
	@Test
	public void refusedSavedLoginShowsReason() throws Exception {
		// commit writes synchronously, so the token is already stored when the login screen reads
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN_USER_SETTING", 0).edit()
				.putString("accessToken", "old").commit();
		LoginActivity login = startLogin();
		runTasks();
		assertEquals("unknown snsClass 0", ShadowToast.getTextOfLatestToast());
		// No screen is started and nowUser stays null.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(MainService.nowUser);
	}

	@Test
	public void noNetworkShowsFailureToast() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The count is taken relative to the current total so earlier toasts don't matter; each
		// button must add exactly one.
		int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.sinaLoginButton).performClick();
		login.findViewById(R.id.qqLoginButton).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals(login.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Back asks to exit (confirming would end the process, so it is left open). */
	@Test
	public void backAsksToExit() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The back key-down is consumed (true) and opens the confirm_exit dialog, while the key-up
		// is not consumed.
		assertTrue(login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(login.getString(R.string.confirm_exit), shadowOf(dialog).getMessage());
		assertFalse(login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(login.isFinishing());
	}

	/** Five tabs; a new user has no plans, is told so and moved to the challenge tab. */
	@Test
	public void newUserIsMovedToChallengeTab() throws Exception {
		MainTabActivity tabs = logIn(R.id.sinaLoginButton);
		TabHost tabHost = tabs.getTabHost();
		// names and screens are parallel: the tab tagged with names[i] must start screens[i], in
		// this order.
		int[] names = { R.string.home, R.string.challenge, R.string.my_plan, R.string.just_do_it, R.string.more };
		Class<?>[] screens = { HomeActivity.class, ChallengeActivityGrid.class, MyPlanActivity.class, JustDoActivity.class, MoreActivity.class };
		for (int i = 0; i < 5; i++) {
			TabHost.TabSpec tab = shadowOf(tabHost).getSpecByTag(tabs.getString(names[i]));
			assertEquals(screens[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
		assertEquals(0, tabHost.getCurrentTab());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.no_plan_to_new_plan), shadowOf(dialog).getMessage());
		// The positive button's tab switch only happens once the main looper is idled, moving the
		// user to tab 1.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tabHost.getCurrentTab());
	}
}
