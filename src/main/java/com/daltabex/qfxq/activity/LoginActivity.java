/*
 * Shows the login screen and tries an automatic server login from a saved credential. onCreate
 * calls init, which starts MainService and passes this activity to it. If "LOGIN_USER_SETTING"
 * holds a non-empty access token, init queues task 20 and shows a dialog that a polling thread
 * closes once MainService.serverOk turns true. refresh receives the result and sets that flag. On
 * success refresh stores the User, builds Sina and QQ clients from the tokens, queues the friend
 * tasks and opens MainTabActivity. Otherwise the two buttons open SinaWeiboActivity or
 * QQWeiboActivity when the network is up.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.OperateResult;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.model.UserSyn;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.HttpUtil;
import com.daltabex.qfxq.util.StringUtil;
import com.tencent.weibo.beans.OAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4android.Weibo;

public class LoginActivity extends Activity implements IXiaoqiangActivity {
	ImageView loginIco;
	ImageButton sinaLoginButton;
	ImageButton qqLoginButton;
	/**
	 * Public static and shared between the click handlers, init and the polling thread; each click
	 * or auto-login replaces it with a new dialog.
	 */
	public static ProgressDialog pd;
	/**
	 * Read from preferences in init and used later by refresh to authorise the account the user
	 * logged in with, so init must run before the task result arrives.
	 */
	String token;
	String tokenSecret;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		init();
		loginIco = (ImageView)findViewById(R.id.loginIco);
		loginIco.setBackgroundColor(0);
		sinaLoginButton = (ImageButton)findViewById(R.id.sinaLoginButton);
		sinaLoginButton.setBackgroundColor(0);
		sinaLoginButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// When offline, checkNetAvailable has already shown the failure toast, so the
				// click does nothing more.
				if(checkNetAvailable()){
					pd =new ProgressDialog(LoginActivity.this);
					pd.setMessage(getResources().getText(R.string.loading));
					pd.show();
					
					Intent it= new Intent(LoginActivity.this,SinaWeiboActivity.class);
		    			startActivity(it);
		    			overridePendingTransition(R.anim.footer_appear, R.anim.footer_disappear);
				}
			}
			
		});
		qqLoginButton = (ImageButton)findViewById(R.id.qqLoginButton);
		qqLoginButton.setBackgroundColor(0);
		qqLoginButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(checkNetAvailable()){
					pd =new ProgressDialog(LoginActivity.this);
					pd.setMessage(getResources().getText(R.string.loading));
					pd.show();
					
					Intent it= new Intent(LoginActivity.this,QQWeiboActivity.class);
		    			startActivity(it);
		    			overridePendingTransition(R.anim.footer_appear, R.anim.footer_disappear);
				}
			}
			
		});
	}
	/**
	 * Returns the HttpUtil connectivity result and shows a "failed" toast as a side effect when it
	 * is false.
	 */
	private boolean checkNetAvailable(){
		boolean isAvailable=HttpUtil.isConnectInternet(this);
		
		if (!isAvailable) {
			Toast.makeText(this, getResources().getText(R.string.failed), Toast.LENGTH_SHORT).show();
		}
		
		return isAvailable;
	}
	@Override
	public void init() {
		Intent it=new Intent(this, MainService.class);
		startService(it);
		// This activity is handed to MainService; refresh is its IXiaoqiangActivity callback.
		MainService.newActivity(this);
		
		//检查本地是否保存了登录凭证
		SharedPreferences settings=getSharedPreferences("LOGIN_USER_SETTING", MODE_PRIVATE);
		String accessToken=settings.getString("accessToken", "");
		// The default is an empty string, so with no saved token the screen just waits for a
		// button press.
		if(!StringUtil.isStringEmpty(accessToken)){	//本地保存了登录凭证，进行服务器登录
			pd = new ProgressDialog(this);  
			pd.setMessage(getResources().getText(R.string.loginning));
			pd.show();
			// Reset before the polling thread starts; a true value left from earlier would end the
			// loop at once and close the dialog immediately.
			MainService.serverOk=false;
			new Thread(){
				public void run() {
					// Checks once a second; only refresh sets the flag back to true, and until
					// then the dialog stays up.
					while(!MainService.serverOk){
						try {
							Thread.sleep(1000);
						} catch (Exception e) {}
					}
					pd.dismiss();
				};
			}.start();
			String loginFromSynUrl=getResources().getText(R.string.server_url).toString()+"/user/registerAndLogin.action";
			token=settings.getString("accessToken", "");
			tokenSecret=settings.getString("accessTokenSecret", "");
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("loginFromSynUrl", loginFromSynUrl);
			// Falls back to 0 when no SNS class was ever saved.
			map.put("snsClass", settings.getInt("snsClass", 0));
			map.put("accessToken", token);
			map.put("accessTokenSecret", tokenSecret);
			// Type 20 is the same number refresh switches on.
			XiaoqiangTask autoLoginTask=new XiaoqiangTask(20,map);
			MainService.newTask(autoLoginTask);
		}
	}
	@Override
	public void refresh(Object... params) {
		// Set first, for every message type including failures, so the polling thread in init
		// always stops.
		MainService.serverOk=true;
		// params[0] carries the task type, parsed from its string form, and params[1] carries the
		// result.
		int messageType=Integer.parseInt(params[0].toString());
		switch(messageType){
			case 20:
				if(params[1]==null){	//返回数据为空，自动登录失败
					Toast.makeText(this, getResources().getText(R.string.failed),Toast.LENGTH_SHORT).show();
				}else if(params[1].getClass().getName().equals(OperateResult.class.getName())){	//服务器操作返回结果
					Toast.makeText(this, ((OperateResult)params[1]).getReason(),Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getResources().getText(R.string.login_success),Toast.LENGTH_SHORT).show();
					
					// Any other non-null result is taken as the logged-in User.
					User user=(User)params[1];
					MainService.nowUser=user;
					MainService.loginState=true;
					// Sina-primary account: the Weibo client uses the locally saved token pair,
					// and a linked QQ entry supplies its own tokens for the OAuth object.
					if(user.getFromSns()==Constants.SINA_SYN){
						// The consumer key and secret are set as system properties before the
						// Weibo client is constructed.
						System.setProperty("weibo4j.oauth.consumerKey", Constants.CONSUMER_KEY);
						System.setProperty("weibo4j.oauth.consumerSecret", Constants.CONSUMER_SECRET);
						
						Weibo weibo =new Weibo();
						weibo.setToken(token,tokenSecret);
						
						MainService.weibo=weibo;
						
						XiaoqiangTask updateSinaFriendsTask=new XiaoqiangTask(18,null);
						MainService.newTask(updateSinaFriendsTask);
						List<UserSyn> userSynList=user.getUserSyns();
						// Each matching QQ entry overwrites MainService.oauth and queues another
						// task 19, so the last entry wins.
						for(UserSyn userSyn:userSynList){
							if(userSyn.getSysClass()==Constants.QQ_SYN){
								OAuth oauth= new OAuth(Constants.QQ_CONSUMER_KEY,Constants.QQ_CONSUMER_SECRET,"");
						        oauth.setOauth_token(userSyn.getAccessToken());
						        oauth.setOauth_token_secret(userSyn.getAccessTokenSecret());
						        MainService.oauth=oauth;
						        XiaoqiangTask updateQQFriendsTask=new XiaoqiangTask(19,null);
								MainService.newTask(updateQQFriendsTask);
							}
						}
					}else if(user.getFromSns()==Constants.QQ_SYN){
						// QQ-primary account: this mirrors the Sina branch with the roles swapped,
						// using the saved tokens for QQ and the linked entry's tokens for Sina.
						OAuth oauth= new OAuth(Constants.QQ_CONSUMER_KEY,Constants.QQ_CONSUMER_SECRET,"");
				        oauth.setOauth_token(token);
				        oauth.setOauth_token_secret(tokenSecret);
				        MainService.oauth=oauth;
				        XiaoqiangTask updateQQFriendsTask=new XiaoqiangTask(19,null);
						MainService.newTask(updateQQFriendsTask);
						List<UserSyn> userSynList=user.getUserSyns();
						for(UserSyn userSyn:userSynList){
							if(userSyn.getSysClass()==Constants.SINA_SYN){
								System.setProperty("weibo4j.oauth.consumerKey", Constants.CONSUMER_KEY);
								System.setProperty("weibo4j.oauth.consumerSecret", Constants.CONSUMER_SECRET);
								
								Weibo weibo =new Weibo();
								weibo.setToken(userSyn.getAccessToken(),userSyn.getAccessTokenSecret());
								
								MainService.weibo=weibo;
								
								XiaoqiangTask updateSinaFriendsTask=new XiaoqiangTask(18,null);
								MainService.newTask(updateSinaFriendsTask);
							}
						}
					}
					// If fromSns matches neither constant, no client is set up, but the user still
					// moves to the tabs.
					this.finish();
					Intent intent =new Intent();
					intent.setClass(this, MainTabActivity.class);
					startActivity(intent);
				}
				break;
		}
	}
	/**
	 * The first Back key-down opens an exit confirmation and consumes the event. Confirming calls
	 * MainService.exitApp, terminates the application object and finishes.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK )
	    {
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
		        new AlertDialog.Builder(this)
		        .setTitle(R.string.exit)
		        .setMessage(R.string.confirm_exit)
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
		        })
		        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int whichButton) {
		                MainService.exitApp(getApplicationContext());
	            		BMapApiApp app = (BMapApiApp)getApplication();
	            		app.onTerminate();
		                finish();
		            }
		        })
		        .show();
	            return true;
			}
	    }
		// Other Back events, such as the key-up or repeats, return false without calling super, so
		// the default back handling never closes the screen.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			return false;
		}
		return super.dispatchKeyEvent(event);
	} 
}
