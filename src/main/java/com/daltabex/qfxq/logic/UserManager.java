/*
 * Logs in through the server and binds third-party accounts. It copies the user's QQ and Sina
 * follow lists into the local "friends" table and rebuilds the "plan_alarm" table from upcoming
 * unsigned plan items. The friend and alarm methods read MainService.oauth, MainService.weibo and
 * MainService.nowUser, so those must be set before they are called. The QQ update keeps its paging
 * state in two static fields between the recursive getQQFriendList calls. updateFriendsQQ resets
 * those fields before each full fetch, and all callers share them.
 */
package com.daltabex.qfxq.logic;

import android.content.Context;
import android.database.Cursor;

import com.daltabex.qfxq.alarm.PlanItemAlarm;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.QQFriend;
import com.daltabex.qfxq.model.QQFriendData;
import com.daltabex.qfxq.model.QQFriendJson;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.model.UserSyn;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.util.HttpUtil;
import com.daltabex.qfxq.util.JsonUtil;
import com.daltabex.qfxq.util.StringUtil;
import com.tencent.weibo.api.Friends_API;
import com.tencent.weibo.beans.Account;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import weibo4android.Paging;
import weibo4android.Weibo;
import weibo4android.WeiboException;

public class UserManager {
	/**
	 * Gathers every fetched QQ page. It is cleared before each full fetch and read only after
	 * getQQFriendList returns true.
	 */
	private static List<QQFriend> qqFriendList = new ArrayList<QQFriend>();
	/**
	 * Offset of the next QQ page to request. It rises by 200 per page and is reset to 0 before a
	 * fetch.
	 */
	private static int start = 0;

	/**
	 * 
	 * @Title: loginFromSyn 
	 * @Description: 从syn端登陆
	 * @param taskParams
	 * @return Object   
	 */
	public static Object loginFromSyn(Map taskParams){
		// Stays null if any exception is thrown, so in that case the caller gets null rather than
		// a User or an OperateResult.
		Object o = null;		
		try {
			String loginFromSynUrl = (String)taskParams.get("loginFromSynUrl");
	        List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);

	        String reslut = HttpUtil.getStringFromService(loginFromSynUrl, params);
	        User user = JsonUtil.getObjectFromJsonString(reslut, User.class);

	        OperateResult oprateResult;
	        // The reply counts as a login only if it parses into a User with an id. Otherwise it
	        // is parsed again as an OperateResult.
	        if(user != null && user.getId() != null){
	        	o = user;
	        }else{
	        	oprateResult = JsonUtil.getObjectFromJsonString(reslut, OperateResult.class);
	        	o = oprateResult;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
        return o; 
	}	
	
	
	/**
	 * 
	 * @Title: updateFriendsQQ 
	 * @Description: 更新数据库中，qq好友关注信息
	 * @param context   
	 */
	public static void updateFriendsQQ(Context context) {
		OAuth oauth = MainService.oauth;

		OAuthClient auth = new OAuthClient();
		Account account = new Account();
		try {
			account = auth.getAccount(oauth);
		} catch (Exception e1) {
			e1.printStackTrace();
			// Without the account there is no follow count to compare, so the stored follows stay
			return;
		}
		
		// parseInt throws NumberFormatException on a non-numeric follow count, and this method
		// does not catch it.
		int friendCount = Integer.parseInt(account.getIdolnum());
		MySqlHelper sqlHelper = new MySqlHelper(context,"xiaoqiang", null, 1);

		Cursor oldUser = sqlHelper.selectFromFriends(Constants.QQ_FRIENDS, "");
		
	
		// Only the count is compared. For example, dropping one follow and adding another keeps
		// 150 against 150 stored rows, so nothing is refreshed.
		if (oldUser != null && oldUser.getCount() == friendCount) {
			System.out.println("关注数量没有变化");
		} else {
			// 重新从第一页开始拉取完整的关注列表
			qqFriendList.clear();
			start = 0;
			// The old QQ rows are removed only after every page was fetched; a page that fails
			// leaves them as they are. Each new row stores nick(name), e.g. nick "Tom" and name
			// "tom88" give "Tom(tom88)".
			if (getQQFriendList()) {
				sqlHelper.deleteFriends(Constants.QQ_FRIENDS);
				for (QQFriend qqFriend : qqFriendList) {
					Hashtable<String, String> mapValue = new Hashtable<String, String>();
					mapValue.put(Constants.XIAOQIANG_FRIENDS_COLUMN[0],
							Constants.QQ_FRIENDS);
					mapValue.put(Constants.XIAOQIANG_FRIENDS_COLUMN[1],
							qqFriend.getNick() + "(" + qqFriend.getName() + ")");
					sqlHelper.insert(mapValue, "friends");
				}
			}
		}
		// The cursor is closed on both branches, and the database helper is closed after it.
		if (oldUser != null) {
			oldUser.close();
		}
		sqlHelper.close();
	}

	/**
	 * 分页获取qq关注列表，每页200条，有下一页时递归获取
	 * @return false when a page could not be fetched
	 */
	private static boolean getQQFriendList() {
		OAuth oauth = MainService.oauth;
		// 调用接口的SDK
		Friends_API friend_api = new Friends_API();
		try {
			// Asks for 200 entries starting at the current offset, so the third page is requested
			// with start 400.
			String jsonString = friend_api.idollist_s(oauth, "json", "200", start+"");
			QQFriendJson qqFriendJson = JsonUtil.getObjectFromJsonString(jsonString, QQFriendJson.class);
			// If the reply or its data fails to parse into an object, this throws a
			// NullPointerException. The catch below turns that into false.
			QQFriendData qqFriendData = qqFriendJson.getData();
			qqFriendList.addAll(qqFriendData.getInfo());
			// The recursion continues while hasnext is 0, adding one call per page. For example,
			// three pages are read at offsets 0, 200 and 400, and the result is true once a page
			// reports any other value.
			if (qqFriendData.getHasnext().intValue() == 0) {
				start += 200;
				return getQQFriendList();
			} 
		} catch (Exception e) {
			e.printStackTrace();
			// Pages fetched so far stay in qqFriendList. Because the result is false,
			// updateFriendsQQ skips both the delete and the insert.
			return false;
		}
		return true;
	}

	/**
	 * 更新数据库中，新浪好友关注信息
	 * @param context   
	 */
	public static void updateFriendsSina(Context context) {
		Weibo weibo = MainService.weibo;
		try {
			// The follow count also serves as the page size, so one request for page 1 asks for
			// every friend. For example, 150 friends give Paging(1, 150).
			int friendsCoutn = weibo.endSession().getFriendsCount();
			MySqlHelper sqlHelper = new MySqlHelper(context,"xiaoqiang",null,1);

		 	Cursor oldUser = sqlHelper.selectFromFriends(Constants.SINA_FRIENDS, "");
			// The count is fetched again here for the comparison rather than reusing friendsCoutn.
			if (oldUser != null && oldUser.getCount() == weibo.endSession().getFriendsCount()) {
				System.out.println("关注数量没有变化");
			} else {
				List<weibo4android.User> friendSinaList = weibo.getFriendsStatuses(new Paging(1, friendsCoutn));
				// Old Sina rows are deleted only after the friend list has been fetched, so a
				// WeiboException thrown by that call leaves them in place.
				sqlHelper.deleteFriends(Constants.SINA_FRIENDS);
				for (weibo4android.User friend : friendSinaList) {
					Hashtable<String, String> mapValue = new Hashtable<String, String>();
					mapValue.put(Constants.XIAOQIANG_FRIENDS_COLUMN[0], Constants.SINA_FRIENDS);
					// Only the name is stored, whereas QQ rows store nick(name).
					mapValue.put(Constants.XIAOQIANG_FRIENDS_COLUMN[1], friend.getName());
					sqlHelper.insert(mapValue, "friends");
				}
			}
			if (oldUser != null) {
				oldUser.close();
			}
			sqlHelper.close();
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @Title: bindWeibo 
	 * @Description: 绑定第三方账号，返回用户实体
	 * @param taskParams
	 * @return UserSyn   
	 */
	public static UserSyn bindWeibo(Map taskParams){
		String commitServerUrl = (String)taskParams.get("commitServerUrl");
        List<NameValuePair> params = StringUtil.getParamsFromFromMap(taskParams);

        String reslut = HttpUtil.getStringFromService(commitServerUrl, params);
        UserSyn userSyn = JsonUtil.getObjectFromJsonString(reslut, UserSyn.class);

		// A failure reply parses into a binding without an id; the screens take null as failure
		return userSyn != null && userSyn.getId() != null ? userSyn : null;
	}
	
	
	/**
	 * 
	 * @Title: updatePlanAlarm 
	 * @Description: 更新数据库，即更新闹钟
	 * @param context   
	 */
	public static void updatePlanAlarm(Context context){
		MySqlHelper sqlHelper = new MySqlHelper(context,"xiaoqiang", null, 1);
		// The whole table is emptied first, so after the loop it holds only the items the loop
		// accepts.
		sqlHelper.deleteTable("plan_alarm");
		for (PlanItem planItem : MainService.nowUser.getPlanItems()) {
			// Keeps only items with sign state 0 whose time is still ahead. For example, an 08:00
			// item is skipped when the method runs at 09:00.
			if(planItem.getSignState().intValue() == 0 && planItem.getOccurTime().after(new Date())){
				Hashtable<String,String> mapValue = new Hashtable<String, String>();
				mapValue.put(Constants.XIAOQIANG_COLUMN[0], planItem.getId());
				mapValue.put(Constants.XIAOQIANG_COLUMN[1], planItem.getPlan().getId());
				mapValue.put(Constants.XIAOQIANG_COLUMN[2], planItem.getPlan().getName());
				mapValue.put(Constants.XIAOQIANG_COLUMN[3], planItem.getAwake().toString());
				// The time is stored to the minute, so its seconds are dropped.
				mapValue.put(Constants.XIAOQIANG_COLUMN[4], DateUtil.toString(planItem.getOccurTime(), "yyyy-MM-dd HH:mm"));
				mapValue.put(Constants.XIAOQIANG_COLUMN[5], planItem.getAvailable().toString());
				sqlHelper.insert(mapValue, "plan_alarm");
				// Each stored row gets a matching alarm set through PlanItemAlarm, using the
				// item's awake value.
				PlanItemAlarm.setAlarmManager(context, planItem, planItem.getAwake());
				
			}
		}
	}
}
