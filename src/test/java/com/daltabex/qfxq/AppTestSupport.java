/*
 * Base for the app's Robolectric tests. It starts XiaoqiangServer once per class, resets it and
 * MainService's statics before each test, and stops the worker loop after each test. Its helpers
 * play the host's and the browser's parts: creating MainService from a started intent, waiting for
 * the task queue to drain, feeding pages to a WebView's Methods interface, and walking the login
 * flow. logIn needs startLogin, authorize and runTasks to run in that order.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.daltabex.qfxq.activity.LoginActivity;
import com.daltabex.qfxq.activity.MainTabActivity;
import com.daltabex.qfxq.activity.QQWeiboActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.SinaWeiboActivity;

import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.server.XiaoqiangServer;
import com.daltabex.qfxq.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Runs the server replacement, resets MainService's static state and drives its task queue. */
public abstract class AppTestSupport {
	private boolean serviceStarted;

	@BeforeClass
	public static void startServer() {
		// Every test in the class shares the one server; resetState calls start() again to reach
		// it and clear it.
		XiaoqiangServer.start();
	}

	@Before
	public void resetState() {
		XiaoqiangServer.start().reset();
		// Statics last as long as the JVM, so without these lines one test's tasks, screens and
		// user would leak into the next. The task list is synchronized because the worker thread
		// and the test thread both use it.
		MainService.allTask = Collections.synchronizedList(new ArrayList());
		MainService.allActivity = new ArrayList();
		MainService.allPlanList = new ArrayList();
		MainService.nowUser = null;
		MainService.oauth = null;
		MainService.weibo = null;
		MainService.serverOk = false;
		MainService.loginState = true;
		MainService.currentTabIndex = 0;
		MainService.alarmRequestCode = 0;
		// operating must be true, or the worker loop that createService starts would stop at once.
		MainService.operating = true;
	}

	@After
	public void stopWorker() throws InterruptedException {
		MainService.operating = false;
		// Only tests that created the service pay for the wait.
		if (serviceStarted) {
			Thread.sleep(1200);	// the worker checks operating once a second
		}
	}

	/** The host's part: creates the service from the intent the app started. */
	protected void createService(Intent started) {
		Robolectric.buildService(MainService.class, started).create();
		serviceStarted = true;
	}

	/** Waits until the worker has run every queued task and the results reached the screens. */
	protected void runTasks() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		do {
			while (!MainService.allTask.isEmpty() && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
			// Runs what the worker posted to the main thread. That can queue new tasks, so the
			// outer loop checks again, and both loops give up after 60 seconds instead of hanging.
			shadowOf(Looper.getMainLooper()).idle();
		} while (!MainService.allTask.isEmpty() && System.currentTimeMillis() < deadline);
	}

	/** A task's parameters: commitServerUrl is server_url with the path, then name, value pairs. */
	protected static Map<String, Object> params(String path, Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("commitServerUrl", RuntimeEnvironment.getApplication().getString(R.string.server_url) + path);
		for (int i = 0; i < pairs.length; i += 2) {
			// Pairs alternate name and value, so an odd count throws
			// ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException; for
			// example, params("/p", "a", 1) holds commitServerUrl and a.
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** registerAndLogin's parameters: UserManager.loginFromSyn reads the address from loginFromSynUrl. */
	protected static Map<String, Object> loginParams(Object... pairs) {
		Map<String, Object> map = params("/user/registerAndLogin.action", pairs);
		map.put("loginFromSynUrl", map.get("commitServerUrl"));
		return map;
	}

	/** The date that many days from today, as "yyyy-MM-dd". */
	protected static String day(int offset) {
		// The long literal stops the product from overflowing int: day(25) is 2,160,000,000 ms,
		// past Integer.MAX_VALUE. Each offset counts whole 24-hour spans.
		return DateUtil.toString(new Date(System.currentTimeMillis() + offset * 86400000L), "yyyy-MM-dd");
	}

	/** A map screen's location updates stop while it is paused and start again when it resumes. */
	protected static void assertLocationStopsWhilePaused(ActivityController<?> screen) {
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		screen.pause();
		assertTrue(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		screen.resume();
		assertFalse(lm.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/** Opens the login screen and creates MainService from the intent it started. */
	protected LoginActivity startLogin() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Robolectric records started services without creating them, so the intent that
		// LoginActivity started is used here.
		createService(shadowOf(login).getNextStartedService());
		return login;
	}

	/** The browser's part: loads the page, telling the screen's client, and hands its HTML to the Methods interface. */
	protected static void handPage(WebView web, String url) throws Exception {
		// Telling the client first sets its pageUrl, so the screen sees this page's address when
		// the HTML arrives.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		Object methods = shadowOf(web).getJavascriptInterface("Methods");
		Method getHTML = methods.getClass().getDeclaredMethod("getHTML", String.class);
		// setAccessible lets the call go through even when the interface class or its method is
		// not public.
		getHTML.setAccessible(true);
		getHTML.invoke(methods, html);
	}

	/** Signs in on a microblog screen: Sina's page is the one it loaded, QQ's provider sends the PIN. */
	protected static void authorize(Activity weiboScreen, String qqPin) throws Exception {
		WebView web = (WebView) weiboScreen.findViewById(R.id.synwebview);
		long deadline = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds, idling the main looper so that the load the screen posts can
		// run.
		while (shadowOf(web).getLastLoadedUrl() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);	// the screen fetches its request token off the main thread
			shadowOf(Looper.getMainLooper()).idle();
		}
		String url = shadowOf(web).getLastLoadedUrl();
		if (weiboScreen instanceof QQWeiboActivity) {
			// Everything after the loaded address's first '=' becomes oauth_token, so
			// "…?oauth_token=abc" gives abc, and the PIN becomes oauth_verifier.
			url = weiboScreen.getString(R.string.server_url) + weiboScreen.getString(R.string.syn_back_url)
					+ "?oauth_token=" + url.substring(url.indexOf('=') + 1) + "&oauth_verifier=" + qqPin;
		}
		handPage(web, url);
	}

	/** Logs in from the login screen with Sina (sinaLoginButton) or QQ (qqLoginButton); gives the started MainTabActivity. */
	protected MainTabActivity logIn(int loginButton) throws Exception {
		LoginActivity login = startLogin();
		login.findViewById(loginButton).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		// Any button other than sinaLoginButton is treated as QQ.
		Class<? extends Activity> screen = loginButton == R.id.sinaLoginButton ? SinaWeiboActivity.class : QQWeiboActivity.class;
		Activity weibo = Robolectric.buildActivity(screen, open).setup().get();
		authorize(weibo, "123456");
		// Signing in queues login tasks; only after they run has the microblog screen started
		// MainTabActivity.
		runTasks();
		Intent tabs = shadowOf(weibo).getNextStartedActivity();
		return Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
	}
}
