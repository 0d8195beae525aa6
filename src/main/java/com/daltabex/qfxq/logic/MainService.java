/*
 * Runs a background worker thread that takes queued tasks one at a time, dispatches each by task
 * id to UserManager or PlanManager, and posts the result through a Handler. The handler runs on
 * the main thread's looper, finds the registered activity for that id and calls refresh(id,
 * result) on it. Activities register with newActivity, which keeps one entry per class, and tasks
 * enter through newTask. Static fields hold app-wide state read and written from other classes,
 * including the signed-in user, the weibo clients, the plan list and the alarm request counter
 * shared by PlanItemAlarm and XiaoqiangReceive.
 */
package com.daltabex.qfxq.logic;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.daltabex.qfxq.activity.ChallengeActivity;
import com.daltabex.qfxq.activity.ChallengeActivityGrid;
import com.daltabex.qfxq.activity.HomeActivity;
import com.daltabex.qfxq.activity.JustDoActivity;
import com.daltabex.qfxq.activity.LoginActivity;
import com.daltabex.qfxq.activity.MoreActivity;
import com.daltabex.qfxq.activity.MyPlanActivity;
import com.daltabex.qfxq.activity.PlanInfoActivity;
import com.daltabex.qfxq.activity.QQWeiboActivity;
import com.daltabex.qfxq.activity.SignPlanActivity;
import com.daltabex.qfxq.activity.SinaWeiboActivity;
import com.daltabex.qfxq.activity.TestActivity;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.User;
import com.tencent.weibo.beans.OAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import weibo4android.Weibo;

public class MainService extends Service implements Runnable {
    public static OAuth oauth;
    public static Weibo weibo;
    public static User nowUser = null;
    public static boolean serverOk;
    /**
     * Plain list in order of first registration; newActivity replaces entries in place instead of
     * adding duplicates.
     */
    public static List<Activity> allActivity = new ArrayList<Activity>();
    /**
     * Queue of pending tasks: newTask appends on the main thread, and the worker removes each task
     * once it has finished, so the list is synchronized.
     */
    public static List<XiaoqiangTask> allTask = Collections.synchronizedList(new ArrayList<XiaoqiangTask>());
    /**
     * Keeps the worker loop running; exitApp sets it to false.
     */
    public static boolean operating = true;
    public static int currentTabIndex = 0;
    public static List<Plan> allPlanList = new ArrayList<Plan>();
    /**
     * Bumped by PlanItemAlarm for each alarm it sets and read by XiaoqiangReceive as a
     * notification id.
     */
    public static int alarmRequestCode = 0;
    public static boolean loginState = true;
    /**
     * Maps each task id to the activity that shows its result. Id 1 falls back to TestActivity
     * when no SinaWeiboActivity is registered. Ids 18, 19 and 22, and any unlisted id, hit default
     * and return, so no screen is refreshed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IXiaoqiangActivity act = null;
            switch (msg.what) {
                case 1:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(SinaWeiboActivity.class.getName());
                    if (act == null) {
                        act = (IXiaoqiangActivity) MainService.getActivityByName(TestActivity.class.getName());
                    }
                    break;
                case 2:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(QQWeiboActivity.class.getName());
                    break;
                case 3:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(SinaWeiboActivity.class.getName());
                    break;
                case 4:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(QQWeiboActivity.class.getName());
                    break;
                case 5:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(ChallengeActivity.class.getName());
                    break;
                case 6:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(PlanInfoActivity.class.getName());
                    break;
                case 7:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(HomeActivity.class.getName());
                    break;
                case 8:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(HomeActivity.class.getName());
                    break;
                case 9:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(SignPlanActivity.class.getName());
                    break;
                case 10:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(HomeActivity.class.getName());
                    break;
                case 11:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(MyPlanActivity.class.getName());
                    break;
                case 12:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(MyPlanActivity.class.getName());
                    break;
                case 13:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(ChallengeActivity.class.getName());
                    break;
                case 14:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(ChallengeActivity.class.getName());
                    break;
                case 15:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(HomeActivity.class.getName());
                    break;
                case 16:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(JustDoActivity.class.getName());
                    break;
                case 17:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(ChallengeActivity.class.getName());
                    break;
                case 20:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(LoginActivity.class.getName());
                    break;
                case 21:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(MoreActivity.class.getName());
                    break;
                case 23:
                    act = (IXiaoqiangActivity) MainService.getActivityByName(ChallengeActivityGrid.class.getName());
                    break;
                default:
                    return;
            }
            // The target activity must already be registered through newActivity for this call to
            // reach it.
            act.refresh(msg.what, msg.obj);
        }
    };

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One worker thread per service creation runs the run() loop below.
        Thread t = new Thread(this);
        t.start();
    }

    @Override
    public void run() {
        // Polls the head of the queue about once a second and runs at most one task per pass, in
        // first-in order. Three queued tasks therefore take at least three seconds plus their own
        // run time.
        while (operating) {
            if (allTask.size() > 0) {
                XiaoqiangTask task = allTask.get(0);
                doTask(task);
            }
            // An interrupted sleep is ignored and the loop simply continues.
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
        }
    }

    public void doTask(XiaoqiangTask task) {
        Object result = null;
        // msg.what is set before the work runs, so the handler receives the task id even if the
        // task throws.
        Message msg = this.handler.obtainMessage();
        msg.what = task.getTaskId();
        System.out.println("#####----doTask-----");
        try {
            switch (task.getTaskId()) {
                case 1:
                    result = UserManager.loginFromSyn(task.getParams());
                    break;
                case 2:
                    result = UserManager.loginFromSyn(task.getParams());
                    break;
                case 3:
                    result = UserManager.bindWeibo(task.getParams());
                    break;
                case 4:
                    result = UserManager.bindWeibo(task.getParams());
                    break;
                case 5:
                    result = PlanManager.newPlan(task.getParams());
                    break;
                case 6:
                    result = PlanManager.getRecordCount(task.getParams());
                    break;
                case 7:
                    result = PlanManager.refreshTodayPlan(task.getParams());
                    break;
                case 8:
                    result = PlanManager.signPlan(task.getParams());
                    break;
                case 9:
                    result = PlanManager.releaseSyn(task.getParams());
                    break;
                case 10:
                    result = PlanManager.refreshHistoryRecord(task.getParams());
                    break;
                case 11:
                    result = PlanManager.getPlanItemListByUser(task.getParams());
                    break;
                case 12:
                    result = PlanManager.getPlanByPlanId(task.getParams());
                    break;
                case 13:
                    result = PlanManager.editPlan(task.getParams());
                    break;
                case 14:
                    result = PlanManager.runPause(task.getParams());
                    break;
                case 15:
                    result = PlanManager.getPlanResultByPlanRecordId(task.getParams());
                    break;
                case 16:
                    result = PlanManager.signPlan(task.getParams());
                    break;
                case 17:
                    result = PlanManager.deletePlan(task.getParams());
                    break;
                case 18:
                    // Tasks 18, 19 and 22 produce no result, so their message carries null.
                    UserManager.updateFriendsSina(getApplicationContext());
                    break;
                case 19:
                    UserManager.updateFriendsQQ(getApplicationContext());
                    break;
                case 20:
                    result = UserManager.loginFromSyn(task.getParams());
                    break;
                case 21:
                    result = UserManager.bindWeibo(task.getParams());
                    break;
                case 22:
                    UserManager.updatePlanAlarm(getApplicationContext());
                    break;
                case 23:
                    result = PlanManager.newPlan(task.getParams());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            msg.obj = result;
            this.handler.sendMessage(msg);
            // Removes the first entry equal to this task.
            allTask.remove(task);
        }
    }

    public static void newActivity(Activity act) {
        boolean find = false;
        int i = 0;
        while (true) {
            if (i >= allActivity.size()) {
                break;
            }
            // Matching is by the exact class name. An existing entry of the same class is replaced
            // by the new instance, so each class appears once.
            if (!allActivity.get(i).getClass().getName().equals(act.getClass().getName())) {
                i++;
            } else {
                allActivity.set(i, act);
                find = true;
                break;
            }
        }
        if (!find) {
            allActivity.add(act);
        }
    }

    /**
     * Returns null when no activity of that class has been registered.
     */
    public static Activity getActivityByName(String name) {
        Activity ret = null;
        // Searches from the newest entry for the class of exactly that name.
        int i = allActivity.size() - 1;
        while (true) {
            if (i < 0) {
                break;
            } else if (!allActivity.get(i).getClass().getName().equals(name)) {
                i--;
            } else {
                ret = allActivity.get(i);
                break;
            }
        }
        return ret;
    }

    public static void newTask(XiaoqiangTask task) {
        allTask.add(task);
    }

    /**
     * Stops the service and ends the worker loop, brings up the home screen, then ends the whole
     * process with System.exit. The home intent is started before the exit so that the user lands
     * on the launcher.
     */
    public static void exitApp(Context con) {
        Intent in = new Intent(con, MainService.class);
        con.stopService(in);
        operating = false;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is required when con is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        con.startActivity(intent);
        System.exit(0);
    }
}
