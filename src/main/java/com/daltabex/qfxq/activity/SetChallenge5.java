/*
 * Final step of plan creation: collects the challenge text and @-mentions, then submits the plan
 * through MainService. Friend names from the local database feed two comma-separated autocomplete
 * fields, and init fills the fields from the intent. On submit it clears MainService.serverOk,
 * starts a thread that polls that flag once a second, and queues the request built from its own
 * fields and the extras passed from SetChallenge4. Once the flag turns true, the thread marks the
 * plan and home screens for refresh and finishes all five creation screens through their static
 * instances.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.StringUtil;
import com.daltabex.qfxq.widget.XiaoqiangMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建计划(完成计划信息的采集再发送给服务器)
 */
public class SetChallenge5 extends Activity{
	public static SetChallenge5 instance;

	Button backButton;
	Button complete;
	
	EditText chalengeWordEditText ; //挑战语输入框
	XiaoqiangMultiAutoCompleteTextView challengeSinaAt; //新浪好友搜索框
	XiaoqiangMultiAutoCompleteTextView challengeQQAt; //qq好友搜索框
	
	String challengeWord; //挑战语
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_challenge5);
		getWindow().setWindowAnimations(R.anim.edit_appear); 
		
		chalengeWordEditText = (EditText) findViewById(R.id.chalengeWordEditText);
		challengeSinaAt = (XiaoqiangMultiAutoCompleteTextView) findViewById(R.id.challengeSinaAt);
		challengeQQAt = (XiaoqiangMultiAutoCompleteTextView) findViewById(R.id.challengeQQAt);
		
		// Both friend lists are read from this helper, and each cursor is closed after its names
		// are copied.
		MySqlHelper sqlHelper = new MySqlHelper(this, "xiaoqiang", null, 1);
		Cursor userSinaCursor = sqlHelper.selectFromFriends(Constants.SINA_FRIENDS, "");
		List<String> atSinaList = new ArrayList<String>();
		// Column 1 of each row is taken as the display name.
		for(userSinaCursor.moveToFirst(); !userSinaCursor.isAfterLast(); userSinaCursor.moveToNext())
			atSinaList.add(userSinaCursor.getString(1));
		userSinaCursor.close();
		ArrayAdapter<String> adapterSinaAt = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, atSinaList);
		// The adapter, zero threshold and comma tokenizer are set only when there are names, so
		// with an empty friend list the field stays a plain text box.
		if(adapterSinaAt.getCount() > 0) {
			challengeSinaAt.setAdapter(adapterSinaAt);
			// A threshold of 0 lets suggestions show before anything is typed.
			challengeSinaAt.setThreshold(0);
			challengeSinaAt.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		}
		
		Cursor userQQCursor = sqlHelper.selectFromFriends(Constants.QQ_FRIENDS, "");
		List<String> atQQList = new ArrayList<String>();
		for(userQQCursor.moveToFirst(); !userQQCursor.isAfterLast(); userQQCursor.moveToNext())
			atQQList.add(userQQCursor.getString(1));
		userQQCursor.close();
		ArrayAdapter<String> adapterQQAt = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, atQQList);
		if(adapterQQAt.getCount() > 0) {
			challengeQQAt.setAdapter(adapterQQAt);
			challengeQQAt.setThreshold(0);
			challengeQQAt.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		}
		backButton = (Button) findViewById(R.id.back);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		complete = (Button) findViewById(R.id.nextChallenge);
		complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//校验挑战语
				if(StringUtil.isStringEmpty(chalengeWordEditText.getText().toString()))
					Toast.makeText(SetChallenge5.this, 
							getResources().getText(R.string.none_challenge_word), Toast.LENGTH_SHORT).show();
				else {
					pd = new ProgressDialog(SetChallenge5.this);
					pd.setMessage(getResources().getText(R.string.submit_loading));
					pd.show();
					// Cleared before the poller starts and before the task is queued, so a true
					// left over from an earlier request cannot end this wait at once.
					MainService.serverOk = false;
					
					new Thread() {
						public void run() {
							// Runs until the service sets serverOk, checking every 1000 ms; there
							// is no timeout.
							while(!MainService.serverOk) {
								try {
									sleep(1000);
								} catch (Exception e) {
								}
							}
							MyPlanActivity.refresh = true;
							HomeActivity.reload = true;
							pd.dismiss();
							// Relies on the static instance of each earlier step, so each of those
							// screens must have been created before this point.
							SetChallenge1.instance.finish();
							SetChallenge2.instance.finish();
							SetChallenge3.instance.finish();
							SetChallenge4.instance.finish();
							SetChallenge5.this.finish();
						};
					}.start();

					String commitServerUrl = getResources().getText(R.string.server_url).toString() +  "/plan/newPlan.action";
					Intent it = getIntent();
					String userId = MainService.nowUser.getId();
					String planName = it.getStringExtra("planName");
					// A missing planClass defaults to 1; awake and planRule default to 0.
					int planClass = it.getIntExtra("planClass", 1);
					String lateDescription = chalengeWordEditText.getText().toString();
					String atSinas = challengeSinaAt.getText().toString();
					String atQqs = challengeQQAt.getText().toString();
					String startString = it.getStringExtra("startDate");
					String endString = it.getStringExtra("endDate");
					String signTime = it.getStringExtra("doTime");
					
					int awakeInt = it.getIntExtra("awake", 0);
					int planRule = it.getIntExtra("planRule", 0);
					String planCity = it.getStringExtra("planCity");
					// A missing coordinate defaults to 0.
					double longitude = it.getDoubleExtra("longitude", 0);
					double latitude = it.getDoubleExtra("latitude", 0);
					String placeDes = it.getStringExtra("placeDes");
					String planItemDates = it.getStringExtra("planItemDates");
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("commitServerUrl", commitServerUrl);
					map.put("userId", userId);
					map.put("planName", planName);
					map.put("planClass", planClass);
					map.put("planRule", planRule);
					map.put("planCity", planCity);
					map.put("lateDescription", lateDescription);
					map.put("atSinas", atSinas);
					map.put("atQqs", atQqs);
					map.put("startDate", startString);
					map.put("endDate", endString);
					map.put("signTime", signTime);
					map.put("awake", awakeInt);
					map.put("allowEdit", true);
					// The coordinates are sent as strings; 116.404 becomes "116.404".
					map.put("longitude", longitude + "");
					map.put("latitude", latitude + "");
					map.put("placeDes", placeDes);
					map.put("planItemDates", planItemDates);

					// The task is identified by the number 23 and carries the whole map; the
					// polling thread above waits for its completion.
					MainService.newTask(new XiaoqiangTask(23,
							map));
				}
			}
		});
		
		 
		init();
	}
	
	
	/**
	 * 将传入的挑战语及@好友显示在输入框中
	 */
	public void init() {
		// A missing challenge word or @-list is passed on as null.
		challengeWord = getIntent().getStringExtra("challengeWord");
		String[] sinaAts = getIntent().getStringArrayExtra("sinaAts");
		String[] qqAts = getIntent().getStringArrayExtra("qqAts");
		chalengeWordEditText.setText(challengeWord);
		// Rejoins the name arrays with commas, matching the comma tokenizer used by the
		// autocomplete fields.
		challengeSinaAt.setText(StringUtil.arrayToString(sinaAts, ","));
		challengeQQAt.setText(StringUtil.arrayToString(qqAts, ","));
	}
	
	
}
