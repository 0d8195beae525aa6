/*
 * Binds a Weibo account through OAuth in a WebView, either linking it to the signed-in user or
 * logging in with it. init sets the weibo4android consumer properties, fetches a request token on
 * a worker thread and loads the authorization page. The page calls back into
 * JavaScriptInterface.getHTML, which reads the PIN on the callback URL and exchanges it for an
 * access token. With a current user it queues bind task 3; without one it queues login task 1.
 * refresh handles both results: it adds the new UserSyn, or it stores the user and tokens, queues
 * friend updates and opens MainTabActivity.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * @Description: 绑定新浪微博 Activity
 */
public class SinaWeiboActivity extends Activity implements IXiaoqiangActivity {
	WebView sinaWebView;
	XiaoqiangWebViewClient webViewClient;
	RequestToken requestToken;
	AccessToken accessToken;
	String loginFromSynUrl;
	Weibo weibo;

	/**
	 * Server base URL plus syn_back_url; getHTML accepts a PIN only while the page URL starts with
	 * this.
	 */
	String sinaCallBackUrl = "";
	String serverUrl = "";
	/**
	 * Set by init so that onResume after onCreate does not start a second OAuth round.
	 */
	boolean inited = false;

	User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.syn_weibo);

		serverUrl = getResources().getText(R.string.server_url).toString();

		sinaCallBackUrl = serverUrl
				+ getResources().getText(R.string.syn_back_url).toString();
		MainService.newActivity(this);
		init();
	}

	/**
	 * Returns null unless the HTML contains the marker "xiaoqiangSynPin". Otherwise it returns the
	 * text between the last =" and the last quote, so value="1234" gives 1234.
	 */
	public String getPin(String html) {
		String pin = null;
		if (!html.contains("xiaoqiangSynPin")) {
			return pin;
		}
		pin = html.substring(html.lastIndexOf("=\"") + 2, html
				.lastIndexOf("\""));
		return pin;
	}

	@Override
	protected void onResume() {
		if (!inited) {
			init();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		LoginActivity.pd.dismiss();
		super.onDestroy();
	}

	public void init() {
		inited = true;
		// A null nowUser later selects the login path in getHTML; a non-null one selects binding.
		user = MainService.nowUser;
		// weibo4android reads the consumer key and secret from these system properties, so they
		// are set before new Weibo().
		System.setProperty("weibo4j.oauth.consumerKey", Constants.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",
				Constants.CONSUMER_SECRET);

		weibo = new Weibo();

		try {
			sinaWebView = (WebView) findViewById(R.id.synwebview);

			// Clears cache, history and form data so pages from an earlier session don't carry
			// into this authorization.
			sinaWebView.clearView();
			sinaWebView.clearCache(true);
			sinaWebView.clearHistory();
			sinaWebView.clearFormData();

			webViewClient = new XiaoqiangWebViewClient();
			sinaWebView.setWebViewClient(webViewClient);
			// Page script can call getHTML as Methods.getHTML, which is how the PIN reaches
			// getPin.
			sinaWebView.addJavascriptInterface(new JavaScriptInterface(),
					"Methods");
			sinaWebView.getSettings().setJavaScriptEnabled(true);

			// The request token comes over the network, so it is fetched off the main thread; the
			// authorization page is then loaded back on it
			new Thread() {
				public void run() {
					try {
						requestToken = weibo.getOAuthRequestToken(sinaCallBackUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (requestToken == null) {
								Toast.makeText(SinaWeiboActivity.this,
										getResources().getText(R.string.failed),
										Toast.LENGTH_SHORT).show();
							} else {
								sinaWebView.loadUrl(requestToken.getAuthorizationURL());
							}
						}
					});
				}
			}.start();
		} catch (Exception e) {
			Toast.makeText(SinaWeiboActivity.this,
					getResources().getText(R.string.failed), Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}

	public void refresh(Object... param) {
		// param[0] is the task id: 3 is the bind result and 1 is the login result; param[1] is the
		// result object or null.
		if (Integer.parseInt(param[0].toString()) == 3) {
			if (param[1] == null) {
				Toast.makeText(SinaWeiboActivity.this,
						getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			} else {
				UserSyn userSyn = (UserSyn) param[1];
				// The link is appended to the in-memory list so it shows at once, and weibo is
				// published to MainService before task 18 is queued.
				user.getUserSyns().add(userSyn);
				MainService.weibo = weibo;
				XiaoqiangTask updateSinaFriendsTask = new XiaoqiangTask(
						18, null);
				MainService.newTask(updateSinaFriendsTask);
				finish();
			}
		} else if (Integer.parseInt(param[0].toString()) == 1) {
			if (param[1] == null) {
				Toast.makeText(SinaWeiboActivity.this,
						getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			} else if (param[1].getClass().getName().equals(
					OperateResult.class.getName())) {
				OperateResult operateResult = (OperateResult) param[1];
				Toast.makeText(SinaWeiboActivity.this,
						operateResult.getReason(), Toast.LENGTH_SHORT).show();
			} else {
				// Any result that is neither null nor an OperateResult is taken as the logged-in
				// User.
				Toast.makeText(this,
						getResources().getText(R.string.login_success),
						Toast.LENGTH_SHORT).show();
				user = (User) param[1];
				MainService.nowUser = user;
				MainService.loginState = true;
				MainService.weibo = weibo;

				// Saves SINA_SYN and the token pair under LOGIN_USER_SETTING in private mode;
				// accessToken was set by getHTML before task 1 was queued.
				SharedPreferences setting = getSharedPreferences(
						"LOGIN_USER_SETTING", Activity.MODE_PRIVATE);
				SharedPreferences.Editor spEd = setting.edit();
				spEd.putInt("snsClass", Constants.SINA_SYN);
				spEd.putString("accessToken", accessToken.getToken());
				spEd.putString("accessTokenSecret", accessToken
						.getTokenSecret());
				spEd.commit();

				XiaoqiangTask updateSinaFriendsTask = new XiaoqiangTask(
						18, null);
				MainService.newTask(updateSinaFriendsTask);

				List<UserSyn> userSynList = user.getUserSyns();
				UserSyn userSyn;
				OAuth oauth;
				// For each QQ_SYN link the user already has, builds an OAuth object from the
				// stored tokens, places it on MainService and queues task 19.
				for (int i = 0; i < userSynList.size(); i++) {
					userSyn = userSynList.get(i);
					if (userSyn.getSysClass().intValue() == Constants.QQ_SYN) {
						oauth = new OAuth(Constants.QQ_CONSUMER_KEY,
								Constants.QQ_CONSUMER_SECRET, "");
						oauth.setOauth_token(userSyn.getAccessToken());
						oauth.setOauth_token_secret(userSyn
								.getAccessTokenSecret());
						MainService.oauth = oauth;

						XiaoqiangTask updateQQFriendsTask = new XiaoqiangTask(
								19, null);
						MainService.newTask(updateQQFriendsTask);
					}
				}

				Intent intent = new Intent();
				intent.setClass(this, MainTabActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	class JavaScriptInterface {
		// Called from the page with its HTML; the PIN is read from it, on the callback page only
		@JavascriptInterface
		public void getHTML(String html) {
			String pin = getPin(html);
			// Requires both a PIN and the callback page, so other pages that call getHTML are
			// ignored.
			if (pin != null && webViewClient.pageUrl.startsWith(sinaCallBackUrl)) {
				if (user != null) {
					try {
						accessToken = requestToken.getAccessToken(pin);
						String bindUrl = serverUrl
								+ "/user/operateUserSyn.action";

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("commitServerUrl", bindUrl);
						params.put("userSyn.user.id", user.getId());
						params.put("userSyn.sysClass", Constants.SINA_SYN);
						params.put("userSyn.accessToken", accessToken
								.getToken());
						params.put("userSyn.accessTokenSecret", accessToken
								.getTokenSecret());
						// The name from weibo.endSession() is sent as synName; "remove" false asks
						// the server to add the link.
						params.put("userSyn.synName", weibo.endSession()
								.getName());
						params.put("remove", false);

						XiaoqiangTask sinaBindWeiboTask = new XiaoqiangTask(
								3, params);
						MainService.newTask(sinaBindWeiboTask);
					} catch (Exception e) {
						// On any failure during the exchange or binding, the authorization page is
						// reloaded so the user can try again.
						e.printStackTrace();
						sinaWebView.loadUrl(requestToken.getAuthorizationURL());
					}
				} else {
					try {
						accessToken = requestToken.getAccessToken(pin);

						loginFromSynUrl = serverUrl
								+ "/user/registerAndLogin.action";

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("loginFromSynUrl", loginFromSynUrl);
						params.put("snsClass", Constants.SINA_SYN);
						params.put("accessToken", accessToken.getToken());
						params.put("accessTokenSecret", accessToken
								.getTokenSecret());

						XiaoqiangTask sinaWeiboTask = new XiaoqiangTask(
								1, params);
						MainService.newTask(sinaWeiboTask);
					} catch (Exception e) {
						e.printStackTrace();
						// Same recovery for the login path: the authorization page is reloaded.
						sinaWebView.loadUrl(requestToken.getAuthorizationURL());
					}
				}
			}
		}
	}
}
