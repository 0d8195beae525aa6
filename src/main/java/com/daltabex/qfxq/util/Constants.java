/*
 * Shared constants: the local database name, the plan-alarm and friends table and column names,
 * stored-setting key strings, a window title height, and settings for two social-account
 * integrations with their sync codes.
 */
package com.daltabex.qfxq.util;

/**
 * 公用常量类
 * 
 * 
 */
public class Constants {

	/** 数据库名称 */
	public static final String XIAOQIANG_DB = "xiaoqiang";
	
	/** 动态表列名 */
	public static final String[] XIAOQIANG_COLUMN = { "plan_item_id", "plan_id", "plan_name",
		"awake", "occur_time", "available" };
	
	
	
	/** 窗口标题自定高度 */
	public static final int WINDOW_TITLE_HEIGHT = 30;
	
	public static final String LOGIN_USER_SETTING = "LOGIN_USER_SETTING";
	
	/**
	 * These are the key names under which values are stored, not the values themselves; code that
	 * reads and code that writes must use the same spelling.
	 */
	public static final String ACCESSTOKEN = "accessToken";
	public static final String ACCESSTOKENSECRET="accessTokenSecret";	
    public static final String IF_FIRST_RUN = "first_run";
    public static final String SNSCLASS="snsClass";
    
	/**
	 * Unlike the constants above, these fields are not final, so any code may reassign them at
	 * runtime.
	 */
	public static String CONSUMER_KEY="YOUR_SINA_CONSUMER_KEY";
	public static String CONSUMER_SECRET="YOUR_SINA_CONSUMER_SECRET";
	public static int SINA_SYN=1;
    public static String SINA_FRIENDS="sina";
    public static String QQ_CONSUMER_KEY="YOUR_QQ_CONSUMER_KEY";
	public static String QQ_CONSUMER_SECRET="YOUR_QQ_CONSUMER_SECRET";
	public static int QQ_SYN=2;
    public static String QQ_FRIENDS="qq";      
    
    public static double SIGN_DISTANCE=1000;
	/** 计划提醒表名 */
	public static final String XIAOQIANG_TABLE = "plan_alarm";
	
	/** 好友表名及列名 */
	public static final String XIAOQIANG_FRIENDS="friends";
	public static final String[] XIAOQIANG_FRIENDS_COLUMN={"type","friend_name"};
	public static final int REQUEST_CODE = 0 ; 

	

}
