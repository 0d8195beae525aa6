/*
 * Links a Tencent Weibo (QQ) account through an OAuth request-token, verifier and access-token
 * exchange shown in a WebView. When MainService.nowUser is set, the account is bound to that user;
 * otherwise it is used to register and log in. init fetches a request token on a background
 * thread, then loads the authorization page with a "Methods" JavaScript bridge. The page's HTML
 * reaches getHTML, which takes the PIN on the callback page, obtains the access token and queues
 * task 4 (bind) or task 2 (login). refresh handles those results by storing the user or link,
 * publishing the OAuth state to MainService, queueing friend updates and finishing.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.OperateResult;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.model.UserSyn;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.XiaoqiangWebViewClient;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4android.Weibo;

public class QQWeiboActivity extends Activity implements IXiaoqiangActivity {

	private WebView qqWebView;
	private XiaoqiangWebViewClient webViewClient;

	/**
	 * Both URLs are built in onCreate from resources. A PIN is only accepted while the WebView's
	 * current page starts with qqCallBackUrl.
	 */
	String qqCallBackUrl = "";
	String serverUrl = "";
	User user;
	OAuth oauth;
	OAuthClient auth;
	/**
	 * init sets this flag first, so the onResume that follows onCreate does not start a second
	 * token request.
	 */
	boolean inited = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.syn_weibo);
		serverUrl = getResources().getText(R.string.server_url).toString();
		qqCallBackUrl = serverUrl
				+ getResources().getText(R.string.syn_back_url).toString();
		MainService.newActivity(this);
		init();
	}

	@Override
	protected void onResume() {
		if (!inited)
			init();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LoginActivity.pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Returns null unless the HTML contains the marker "xiaoqiangSynPin". Otherwise it returns the
	 * text between the last `="` and the last `"`. For example, a page ending in `<b
	 * id="xiaoqiangSynPin" v="4711">` yields "4711", so the PIN must be the last quoted value in
	 * the page.
	 */
	public String getPin(String html) {

		String pin = null;
		if (html.contains("xiaoqiangSynPin")) {
			pin = html.substring(html.lastIndexOf("=\"") + 2,
					html.lastIndexOf("\""));
		}
		return pin;
	}

	@Override
	public void init() {
		inited = true;
		// Whether the user is null here decides later, in getHTML, between binding and logging in.
		user = MainService.nowUser;
		oauth = new OAuth(Constants.QQ_CONSUMER_KEY,
				Constants.QQ_CONSUMER_SECRET, qqCallBackUrl);
		// The request token comes over the network, so it is fetched off the main thread; the
		// authorization page is then shown back on it
		new Thread() {
			public void run() {
				try {
					// auth is created on this thread and reused by getHTML for accessToken and
					// getAccount, so getHTML depends on this step having run. On any failure oauth
					// becomes null, which the UI branch reports with a toast.
					auth = new OAuthClient();
					oauth = auth.requestToken(oauth);
				} catch (Exception e) {
					e.printStackTrace();
					oauth = null;
				}
				// The toast and all WebView calls must run on the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						if (oauth == null)
							Toast.makeText(QQWeiboActivity.this,
									getResources().getText(R.string.failed),
									Toast.LENGTH_SHORT).show();
						else if (oauth.getStatus() == 1)
							System.out.println("Get Request Token failed!");
						else {
							String oauth_token = oauth.getOauth_token();
							String url = "http://open.t.qq.com/cgi-bin/authorize?oauth_token="
									+ oauth_token;
							qqWebView = (WebView) findViewById(R.id.synwebview);
							// The WebView is reset so the authorization page loads without cached
							// content, history or saved form entries from an earlier attempt.
							qqWebView.clearView();
							qqWebView.clearCache(true);
							qqWebView.clearHistory();
							qqWebView.clearFormData();
							// The client is kept in a field because getHTML reads its pageUrl to
							// check the current page.
							webViewClient = new XiaoqiangWebViewClient();
							qqWebView.setWebViewClient(webViewClient);
							// The page's JavaScript reaches getHTML as Methods.getHTML. JavaScript
							// is enabled just before the page loads.
							qqWebView.addJavascriptInterface(new JavaScriptInterface(),
									"Methods");
							qqWebView.getSettings().setJavaScriptEnabled(true);
							qqWebView.loadUrl(url);
						}
					}
				});
			}
		}.start();
	}

	class JavaScriptInterface {
		// Called from the page with its HTML; the PIN is read from it, on the callback page only
		@JavascriptInterface
		public void getHTML(String html) {
			String pin = getPin(html);
			if (pin != null && webViewClient.pageUrl.startsWith(qqCallBackUrl)) {
				// With a logged-in user, the PIN becomes the verifier for the access-token
				// exchange. The token, secret and QQ account name are then sent as task 4, with
				// "remove" set to false.
				if (user != null) {
					try {
						oauth.setOauth_verifier(pin);
						oauth = auth.accessToken(oauth);
						String bindUrl = serverUrl
								+ "/user/operateUserSyn.action";
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("commitServerUrl", bindUrl);
						params.put("userSyn.user.id", user.getId());
						params.put("userSyn.sysClass", Constants.QQ_SYN);
						params.put("userSyn.accessToken",
								oauth.getOauth_token());
						params.put("userSyn.accessTokenSecret",
								oauth.getOauth_token_secret());
						params.put("userSyn.synName", auth.getAccount(oauth)
								.getName());
						params.put("remove", false);
						XiaoqiangTask qqBindWeiboTask = new XiaoqiangTask(
								4, params);
						MainService.newTask(qqBindWeiboTask);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure restarts the whole authorization with a fresh request token
						// and reloads the page.
						init();
					}
				} else {
					// With no user, the access token and secret are sent for register-and-login as
					// task 2. This task keys its server URL as "loginFromSynUrl", not
					// "commitServerUrl".
					try {
						oauth.setOauth_verifier(pin);
						oauth = auth.accessToken(oauth);
						String loginFromSynUrl = serverUrl
								+ "/user/registerAndLogin.action";
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("loginFromSynUrl", loginFromSynUrl);
						params.put("snsClass", Constants.QQ_SYN);
						params.put("accessToken", oauth.getOauth_token());
						params.put("accessTokenSecret",
								oauth.getOauth_token_secret());
						XiaoqiangTask qqLoginWeiboTask = new XiaoqiangTask(
								2, params);
						MainService.newTask(qqLoginWeiboTask);
					} catch (Exception e) {
						e.printStackTrace();
						init();
					}
				}
			}
		}
	}

	@Override
	public void refresh(Object... values) {
		if (Integer.parseInt(values[0].toString()) == 4) {
			if (values[1] == null)
				Toast.makeText(QQWeiboActivity.this,
						getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			else {
				// On task 4 success, the returned UserSyn is appended to the current user's links,
				// the OAuth state is published for task 19, and the screen closes.
				UserSyn userSyn = (UserSyn) values[1];
				user.getUserSyns().add(userSyn);
				MainService.oauth = oauth;
				XiaoqiangTask updateQQFriendsTask = new XiaoqiangTask(
						19, null);
				MainService.newTask(updateQQFriendsTask);
				finish();
			}
		} else if (Integer.parseInt(values[0].toString()) == 2) {
			if (values[1] == null)
				Toast.makeText(QQWeiboActivity.this,
						getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			else {
				// An OperateResult carries the server's reason for a refused login. Any other
				// result object is treated as the logged-in User.
				if (!(values[1].getClass().getName().equals(OperateResult.class
						.getName()))) {
					Toast.makeText(QQWeiboActivity.this,
							getResources().getText(R.string.login_success),
							Toast.LENGTH_SHORT).show();
					user = (User) values[1];
					// The sync class, token and secret are stored under "LOGIN_USER_SETTING"
					// before the user is published to MainService.
					SharedPreferences setting = getSharedPreferences(
							"LOGIN_USER_SETTING", MODE_PRIVATE);
					SharedPreferences.Editor spEd = setting.edit();
					spEd.putInt("snsClass", Constants.QQ_SYN);
					spEd.putString("accessToken", oauth.getOauth_token());
					spEd.putString("accessTokenSecret",
							oauth.getOauth_token_secret());
					spEd.commit();
					MainService.nowUser = user;
					MainService.loginState = true;
					MainService.oauth = oauth;
					XiaoqiangTask updateQQFriendsTask = new XiaoqiangTask(
							19, null);
					MainService.newTask(updateQQFriendsTask);
					List<UserSyn> userSynList = user.getUserSyns();
					// For every linked account of the Sina class, a Weibo client is built from the
					// stored token and secret and task 18 is queued. The consumer-key system
					// properties are set process-wide before each client is constructed.
					for (UserSyn userSyn : userSynList) {
						if (userSyn.getSysClass().intValue() == Constants.SINA_SYN) {
							System.setProperty("weibo4j.oauth.consumerKey",
									Constants.CONSUMER_KEY);
							System.setProperty("weibo4j.oauth.consumerSecret",
									Constants.CONSUMER_SECRET);
							Weibo weibo = new Weibo();
							weibo.setToken(userSyn.getAccessToken(),
									userSyn.getAccessTokenSecret());
							MainService.weibo = weibo;
							XiaoqiangTask updateSinaFriendsTask = new XiaoqiangTask(
									18,
									null);
							MainService.newTask(updateSinaFriendsTask);
						}
					}
					// The activity finishes before MainTabActivity starts, so pressing back does
					// not return to this screen.
					finish();
					Intent intent = new Intent();
					intent.setClass(this, MainTabActivity.class);
					this.startActivity(intent);
				} else {
					Toast.makeText(QQWeiboActivity.this,
							((OperateResult) values[1]).getReason(),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

}
