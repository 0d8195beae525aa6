/*
 * Runs the social-login step directly: the button queues task 1 with the register-and-login URL,
 * SINA_SYN and fixed token values, with no WebView or PIN exchange. MainService later calls
 * refresh. When param[1] is a User it becomes MainService.nowUser and MainTabActivity opens; any
 * other result shows the failure toast.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 不用做任何绑定，不用获取accessToken以及PIN码，直接测试登录步骤
 */

public class TestActivity extends Activity implements IXiaoqiangActivity {
	Button noWebTestButton;
	String serverUrl;

	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.no_web_test);

		serverUrl = getResources().getText(R.string.server_url).toString();

		noWebTestButton = (Button) findViewById(R.id.noWebTest);
		noWebTestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String loginFromSynUrl = serverUrl
						+ "/user/registerAndLogin.action";

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("loginFromSynUrl", loginFromSynUrl);
				params.put("snsClass", Constants.SINA_SYN);
				params.put("accessToken", "YOUR_ACCESS_TOKEN");
				params.put("accessTokenSecret",
						"YOUR_ACCESS_TOKEN_SECRET");

				XiaoqiangTask sinaWeiboTask = new XiaoqiangTask(
						1, params);
				MainService.newTask(sinaWeiboTask);
			}
		});
		// Registration with MainService is what routes the task-1 result to refresh.
		MainService.newActivity(this);
	}

	@Override
	public void init() {
	}

	@Override
	public void refresh(Object... param) {
		// instanceof is also false for null, so a missing result takes the failure branch.
		if (!(param[1] instanceof User)) {
			Toast.makeText(this, getResources().getText(R.string.failed),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, getResources().getText(R.string.login_success),
				Toast.LENGTH_SHORT).show();
		user = (User) param[1];
		MainService.nowUser = user;
		// finish only marks the activity to close; the intent below still starts MainTabActivity
		// from this context.
		finish();
		Intent intent = new Intent();
		intent.setClass(this, MainTabActivity.class);
		startActivity(intent);
	}
}
