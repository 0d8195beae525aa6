/*
 * Posts a check-in message for a plan to the current user's linked sync accounts. onCreate builds
 * a comma-separated list of the user's UserSyn ids and fills the editor with a hashtag, the
 * current time and the plan name. On commit it shows a progress dialog, clears
 * MainService.serverOk and queues task 9 with the server URL, text, planRecordId and ids.
 * MainService later calls refresh, which sets serverOk so the polling thread stops, and then
 * reports the outcome.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.OperateResult;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.model.UserSyn;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 提交签到的分享微博 Activity
 */
public class SignPlanActivity extends Activity implements IXiaoqiangActivity {
	ImageButton backButton;
	ImageButton commit;
	EditText shareWeiboEditText;
	User user;
	/**
	 * Starts empty so the loop can append to it; it stays "" when the user has no sync accounts.
	 */
	String synIds = "";
	String planName;
	String planRecordId;

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sign_plan);
		// Registering with MainService is what lets refresh receive this activity's task results.
		MainService.newActivity(this);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		planRecordId = getIntent().getStringExtra("planRecordId");
		planName = getIntent().getStringExtra("planName");
		user = MainService.nowUser;

		List<UserSyn> userSynList = user.getUserSyns();

		// Example: ids 3 and 7 build "3,7,", and the trim below drops the last character to give
		// "3,7".
		for (int i = 0; i < userSynList.size(); i++) {
			synIds = synIds + userSynList.get(i).getId() + ",";
		}
		if (synIds.length() > 0) {
			synIds = synIds.substring(0, synIds.length() - 1);
		}
		shareWeiboEditText = (EditText) findViewById(R.id.shareWeiboEditText);
		shareWeiboEditText.setText("#勤奋小强#"
				+ DateUtil.getChineseDateStringHourMinute(new Date()) + "  "
				+ planName + "  签到成功：");

		commit = (ImageButton) findViewById(R.id.commitSyn);
		commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (StringUtil.isStringEmpty(shareWeiboEditText.getText()
						.toString())) {
					Toast.makeText(SignPlanActivity.this,
							R.string.weibo_empty, Toast.LENGTH_SHORT).show();
				} else {
					pd = new ProgressDialog(SignPlanActivity.this);
					pd.setMessage(SignPlanActivity.this
							.getResources().getText(R.string.submit_loading));
					pd.show();

					// Reset before the task is queued so the watcher thread waits for this
					// submission's refresh and not a leftover true.
					MainService.serverOk = false;
					// 启动进度条窗口线程
					new Thread(){
						public void run() {
							while(!MainService.serverOk){
								try {
									Thread.sleep(1000);
								}catch (Exception e) {
								}
							}
							pd.dismiss();
						}
					}.start();
					String url = getResources().getText(R.string.server_url)
							.toString();
					String commitServerUrl = url
							+ "/plan/releaseSynBySign.action";

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("commitServerUrl", commitServerUrl);
					// The editor's Editable is put in as it is, not converted to a String.
					params.put("signRemark", shareWeiboEditText.getText());
					params.put("planRecordId", planRecordId);
					params.put("synIds", synIds);

					XiaoqiangTask releaseSynTask = new XiaoqiangTask(
							9, params);
					MainService.newTask(releaseSynTask);
				}
			}
		});

	}

	public void init() {

	}

	/**
	 * param[0] is the task id and param[1] its result; only id 9 is handled. A null result shows
	 * the failure toast, an OperateResult shows its reason and closes the screen on success, and
	 * any other type shows the failure toast.
	 */
	public void refresh(Object... param) {
		// Setting serverOk lets the polling thread started at commit exit its loop.
		MainService.serverOk = true;
		pd.dismiss();
		if (Integer.parseInt(param[0].toString()) == 9) {
			if (param[1] == null) {
				Toast.makeText(SignPlanActivity.this,
						getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			} else {
				if (param[1].getClass().getName().equals(OperateResult.class.getName())) {
					OperateResult operateResult = (OperateResult) param[1];
					Toast.makeText(SignPlanActivity.this, operateResult.getReason(), Toast.LENGTH_SHORT).show();
					if (operateResult.isSuccess()) {										
						finish();
					}
				} 
				else {
					Toast.makeText(SignPlanActivity.this,
							getResources().getText(R.string.failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
