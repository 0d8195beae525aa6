/*
 * Shows the logged-in user's account screen: the user's name, whether Sina and QQ weibo accounts
 * are bound, counts of successful and failed plan records, and a logout button. init reads all of
 * this from MainService.nowUser and runs on create and on every resume, so changes made to nowUser
 * while another screen was on top show when this one returns. Unbinding sends task 21 through
 * MainService and shows a progress dialog that a polling thread closes once refresh sets
 * MainService.serverOk. refresh then drops the removed binding and its cached friends, and calls
 * init to redraw.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.model.UserSyn;
import com.daltabex.qfxq.util.Constants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends Activity implements IXiaoqiangActivity {

	ImageView logoutImageView,sina_bind,qq_bind;
	User user;
	/**
	 * The binding found by the last init for each platform, or null when there is none; the click
	 * handlers choose between binding and unbinding from these.
	 */
	UserSyn sinaUserSyn,qqUserSyn;
	TextView userNameTextView, sinaNameTextView, qqNameTextView,
			signCountTextView, lateCountTextView;
	String serverUrl;
	/**
	 * Progress dialog of the latest unbind request, closed by the polling thread started in
	 * noBind.
	 */
	ProgressDialog pd ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more);

		// 获取外部配置资源文件中的服务端地址
		serverUrl = getResources().getText(R.string.server_url).toString();
		// 获取当前登录用户
		user = MainService.nowUser;

		// 初始化组件
		userNameTextView = (TextView) findViewById(R.id.userName);
		sinaNameTextView = (TextView) findViewById(R.id.sinaUserName);
		qqNameTextView = (TextView) findViewById(R.id.qqUserName);
		signCountTextView = (TextView) findViewById(R.id.signCount);
		lateCountTextView = (TextView) findViewById(R.id.lateCount);
		logoutImageView = (ImageView) findViewById(R.id.logout);
		sina_bind = (ImageView) findViewById(R.id.sina_bind);
		qq_bind = (ImageView) findViewById(R.id.qq_bind);

		//点击绑定新浪微博
		sina_bind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no Sina binding, the bind screen opens; with one, a confirmation dialog
				// comes first and unbinds that binding's id on confirm.
				if(sinaUserSyn==null){
					bindSinaWeibo();
				}else{
					new AlertDialog.Builder(MoreActivity.this)
					.setMessage(R.string.no_bind_sina)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									noBind(sinaUserSyn.getId());
								}
							}).show();
				}
				
			}
		});
		//点击绑定qq微博
		qq_bind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same choice as for Sina, made for the QQ binding.
				if(qqUserSyn==null){
					bindQQWeibo();
				}else{
					new AlertDialog.Builder(MoreActivity.this)
					.setMessage(R.string.no_bind_qq)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									noBind(qqUserSyn.getId());
								}
							}).show();
				}
				
			}
		});
		

		// Registers this activity with MainService; the result of the task sent in noBind comes
		// back through refresh with code 21. init runs after both listeners are set, which matters
		// because setOnClickListener marks a view clickable, and init's setClickable(false) for
		// the login platform must come later to stick.
		MainService.newActivity(this);
		// 执行初始化方法
		init();
	}

	
	/**
	 * Opens the Sina binding screen on top of this one; onResume redraws the bindings when this
	 * screen comes back.
	 */
	private void bindSinaWeibo(){
    	Intent it = new Intent(MoreActivity.this,SinaWeiboActivity.class);
    	startActivity(it);
    	 overridePendingTransition(R.anim.footer_appear,R.anim.footer_disappear);
    }
	
	/**
	 * Opens the QQ binding screen, with the same slide animation as the Sina one.
	 */
	private void bindQQWeibo(){
		Intent it = new  Intent(MoreActivity.this,QQWeiboActivity.class);
		startActivity(it);
		overridePendingTransition(R.anim.footer_appear,R.anim.footer_disappear);
	}
	
	/**
	 * Sends an unbind request for one binding id as task 21, with remove set to true. serverOk is
	 * cleared before the task is queued, so the polling thread waits for this reply. refresh sets
	 * it back, and the thread checks once a second, so the dialog can stay up to a second after
	 * the reply.
	 */
	private void noBind(String synId){			
		pd = new ProgressDialog(MoreActivity.this);//开启等待框
		pd.setMessage(getResources().getText(R.string.submit_loading));
		pd.show();
		MainService.serverOk = false;
		//开启线程
		new Thread(){
			@Override
			public void run() {
				while (!MainService.serverOk) {

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				pd.dismiss();// 关闭ProgressDialog

			}
		}.start();
		
		String bindUrl = serverUrl+"/user/operateUserSyn.action";
		Map map = new HashMap();
		map.put("commitServerUrl", bindUrl);
		map.put("userSyn.id", synId);
		map.put("remove", true);
		XiaoqiangTask qqNoBindWeiboTask  = new XiaoqiangTask(21,map);
		MainService.newTask(qqNoBindWeiboTask);		
	}
	
	/**
	 * Redraws from nowUser each time the screen comes back, including right after onCreate, which
	 * has already called init once.
	 */
	@Override
	protected void onResume() {
		
		init();
		super.onResume();
	}

	/**
	 * 初始化数据和事件
	 */
	public void init() {
		// 显示用户名
		sinaUserSyn = null;
		// Both bindings are cleared before the scan so that an unbound platform reads as null; if
		// the list holds two bindings of one platform, the later one wins.
		qqUserSyn = null;
		userNameTextView.setText(user.getName());
		// 判断并显示是否连接微博
		List<UserSyn> userSynList = user.getUserSyns();
		// 循环绑定列表,取得sina和qq的绑定
		for (UserSyn userSyn : userSynList) {
			// 如果是新浪
			if (userSyn.getSysClass().intValue() == Constants.SINA_SYN) {
				sinaUserSyn = userSyn;
			}
			// 如果是qq
			if (userSyn.getSysClass().intValue() == Constants.QQ_SYN) {
				qqUserSyn = userSyn;
			}
		}
		//如果没有获取到新浪绑定
		if (sinaUserSyn == null) {
			sinaNameTextView.setText("");
			sina_bind.setImageResource(R.drawable.no_check);//设置为未选择图片
			
		} else {
			sinaNameTextView.setText(sinaUserSyn.getSynName());
			sina_bind.setImageResource(R.drawable.checked);
			
		}
		//如果没有获得qq绑定
		if (qqUserSyn == null) {

			qqNameTextView.setText("");
			qq_bind.setImageResource(R.drawable.no_check);
		} else {
			qqNameTextView.setText(qqUserSyn.getSynName());
			qq_bind.setImageResource(R.drawable.checked);
		}
		//判断是否是系统的登陆类型
		if(user.getFromSns().intValue()== Constants.SINA_SYN){
			// The platform the user signed in with cannot be unbound: its icon is locked and
			// clicks are turned off, overriding the checked or unchecked icon set just above.
			sina_bind.setImageResource(R.drawable.check_no_edit);
			sina_bind.setClickable(false);
		}else if(user.getFromSns().intValue()==Constants.QQ_SYN){
			qq_bind.setImageResource(R.drawable.check_no_edit);
			qq_bind.setClickable(false);
		}
		// 设置签到和迟到
		int signCount = 0;
		int lateCount = 0;
		// 循环并判断是否签到和迟到
		List<PlanRecord> planRecordList = user.getPlanRecords();
		// Each plan record counts once, as a sign-in when successful and as late otherwise; three
		// records with two successes show 2次 and 1次.
		for (PlanRecord planRecord : planRecordList) {
			// 如果成功,签到次数+1
			if (planRecord.getIsSuccess()) {
				signCount++;
			} else {
				// 迟到+1
				lateCount++;
			}
		}
		// 设置签到
		signCountTextView.setText(signCount + "次");
		// 设置迟到
		lateCountTextView.setText(lateCount + "次");

		// The logout listener is set again on every init, each call replacing the previous one.
		logoutImageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 弹出确认框
				new AlertDialog.Builder(MoreActivity.this)
						.setTitle(R.string.logout)
						.setMessage(R.string.confirm_logout)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// 清除本地保存的用户信息
										SharedPreferences settings = getSharedPreferences(
												"LOGIN_USER_SETTING", MODE_PRIVATE);
										// Logout clears the saved login settings, deletes the
										// cached alarm and friends tables and nulls nowUser, then
										// opens the login screen and finishes this one.
										SharedPreferences.Editor spEd = settings.edit();
										spEd.clear();
										spEd.commit();

										// 清除本地缓存的alarm闹铃数据
										MySqlHelper sqlHelper = new MySqlHelper(
												MoreActivity.this, "xiaoqiang",
												null, 1);
										sqlHelper.deleteTable("plan_alarm");
										sqlHelper.deleteTable("friends");

										MainService.nowUser = null;

										// 跳转到登录界面
										Intent it = new Intent();
										it.setClass(MoreActivity.this,
												LoginActivity.class);
										MoreActivity.this.startActivity(it);

										// 关闭当前应用程序界面
										MoreActivity.this.finish();

									}
								}).show();
			}
		});
	}

	/**
	 * 实现接口方法，处理回调数据
	 */
	public void refresh(Object... params) {
		// serverOk is set before the task code is checked, so any result, failed or not, ends the
		// wait loop started in noBind.
		MainService.serverOk = true;
		if (Integer.parseInt(params[0].toString()) == 21) {
			// A non-null second parameter is the removed UserSyn; null means the request failed.
			if (params[1] != null) {
				UserSyn userSyn = (UserSyn) params[1];
				for(int i =0;i<user.getUserSyns().size();i++){
					// Bindings are matched by id. The cached friends of the removed binding's
					// platform are deleted before the entry leaves the user's list, and init then
					// redraws.
					if(user.getUserSyns().get(i).getId().equals(userSyn.getId())){
						MySqlHelper sqlHelper = new MySqlHelper(MoreActivity.this,"xiaoqiang", null, 1);
						if(user.getUserSyns().get(i).getSysClass().intValue()==Constants.QQ_SYN){
							sqlHelper.deleteFriends(Constants.QQ_FRIENDS);
						}else if(user.getUserSyns().get(i).getSysClass().intValue()==Constants.SINA_SYN){
							sqlHelper.deleteFriends(Constants.SINA_FRIENDS);
						}
						
						user.getUserSyns().remove(i);
					}
				}
				init();
			} else {
				Toast
				.makeText(this, getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			}
			
		}
	}

}
