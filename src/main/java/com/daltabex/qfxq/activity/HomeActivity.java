/*
 * Home screen with two tabs: today's plan results listed by hour beside a Baidu map location
 * overlay, and a paged history of plan records. Data arrives asynchronously. init and the history
 * tab queue XiaoqiangTask objects with MainService, and the results come back through refresh,
 * keyed by task code: 7 for today's results, 8 for a new plan record, 10 for a history page and 15
 * for a result to arrange. Static flags couple it to other screens: serverOk ends the progress
 * dialog, loginState and reload force a reload, and MyPlanActivity.refresh is raised after a
 * record is stored.
 */
package com.daltabex.qfxq.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.widget.HistoryRecordAdapter;
import com.daltabex.qfxq.widget.TimeViewAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends MapActivity implements IXiaoqiangActivity {

	Button todayPlanButton;
	Button historyPlanButton;

	RelativeLayout todayPlanLayout;
	RelativeLayout historyPlanLayout;

	ListView timeListView;

	String serverUrl;
	User user;
	List<PlanResult> planResultList;

	List<PlanRecord> planRecordList;
	/**
	 * True until the history tab is first opened, so the first page is requested only once and
	 * later taps just switch tabs.
	 */
	boolean firstHistoryView = true;
	/**
	 * Sent as the start parameter of the history request.
	 */
	int historyViewStart = 0;
	ListView historyListView;

	MyLocationOverlay myLocationOverlay;
	public static PlanRecord planRecord;
	public static boolean refresh = false;
	/**
	 * When set, init fetches today's results again, and a successful code 7 result clears it.
	 */
	public static boolean reload = false;

	private ProgressDialog pd;

	/**
	 * The history list is created here, before onCreate, so that each code 10 result can append to
	 * it.
	 */
	public HomeActivity() {
		super();
		planRecordList = new ArrayList<PlanRecord>();
	}

	DisplayMetrics dm = new DisplayMetrics();

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		MainService.newActivity(this);

		serverUrl = getResources().getText(R.string.server_url).toString();
		todayPlanLayout = (RelativeLayout) findViewById(R.id.todayPlanLayout);
		historyPlanLayout = (RelativeLayout) findViewById(R.id.historyPlanLayout);
		todayPlanButton = (Button) findViewById(R.id.toadyPlanButton);
		historyPlanButton = (Button) findViewById(R.id.historyPlanButton);

		todayPlanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				historyPlanButton.setBackgroundDrawable(null);
				todayPlanButton.setBackgroundResource(R.drawable.header_nav_bg);
				historyPlanLayout.setVisibility(View.GONE);
				todayPlanLayout.setVisibility(View.VISIBLE);
			}
		});

		historyPlanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				todayPlanButton.setBackgroundDrawable(null);
				historyPlanButton.setBackgroundResource(R.drawable.header_nav_bg);
				historyPlanLayout.setVisibility(View.VISIBLE);
				todayPlanLayout.setVisibility(View.GONE);
				if (firstHistoryView) {
					pd = new ProgressDialog(HomeActivity.this);
					pd.setMessage(getResources().getText(R.string.submit_loading));
					pd.show();
					// The flag is cleared before the task is queued, and refresh sets it back for
					// any code, which ends the polling thread below.
					MainService.serverOk = false;
					// 等待服务器返回后关闭进度框
				    new Thread(){
			            @Override
			            public void run(){
			                while(true) {
			                    
			                    if (MainService.serverOk) {
			                        pd.dismiss();
			                        break;
			                    } else {
			                        try {
			                            Thread.sleep(1000);
			                        } catch (Exception ex) {}    
			                    }
			                }
			            }
			        }.start();
					String commitServerUrl = (new StringBuilder(getResources().getText(R.string.server_url)
							.toString())).append("/plan/getPlanRecordPaging.action").toString();
					// The map carries the URL, the user id and the start offset to task code 10,
					// whose result refresh appends to the history list.
					Map map = new HashMap();
					map.put("commitServerUrl", commitServerUrl);
					// user is set in init, which onResume runs before any click can arrive.
					map.put("userId", user.getId());
					map.put("start", historyViewStart);
					XiaoqiangTask refreshHistoryRecordTask = new XiaoqiangTask(10, map);
					MainService.newTask(refreshHistoryRecordTask);
				}
				firstHistoryView = false;
			}
		});
		timeListView = (ListView) findViewById(R.id.timeListView);

		mapView = (MapView) findViewById(R.id.mapview);

		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableMyLocation();
		// The list is redrawn on the first fix so that TimeViewAdapter gets a location once one
		// exists.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				refreshPlanResultList();
			}
		});

		// Reuses the application's map manager, rebuilding it if it was cleared, and starts it
		// before initMapActivity needs it.
		BMapApiApp app = (BMapApiApp) getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApiApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);

		historyListView = (ListView) findViewById(R.id.historyRecordListView);

	}

	@Override
	protected void onResume() {
		this.init();
		super.onResume();
	}

	/**
	 * Draws the user's cached results at once, then picks one follow-up. After a login it queues
	 * code 22 with no payload and clears loginState. Otherwise it asks the server for today's
	 * results (code 7) when reload is set or ifRefresh finds a stale item.
	 */
	public void init() {
		user = MainService.nowUser;
		planResultList = user.getPlanResults();
		refreshPlanResultList();
		if (MainService.loginState) {
			refreshPlanResultList();
			MainService.loginState = false;
			XiaoqiangTask updatePlanAlarmTask = new XiaoqiangTask(22, null);
			MainService.newTask(updatePlanAlarmTask);
		} else if (reload || ifRefresh(planResultList)) {
			String commitServerUrl = (new StringBuilder(getResources().getText(R.string.server_url).toString()))
					.append("/plan/getPlanResultToday.action").toString();
			Map map = new HashMap();
			map.put("commitServerUrl", commitServerUrl);
			map.put("userId", user.getId());
			XiaoqiangTask rereshTodayPlanTask = new XiaoqiangTask(7, map);
			MainService.newTask(rereshTodayPlanTask);
		}
	}

	/**
	 * Returns true on the first result whose item DateUtil.checkOverLimited flags against the
	 * current time and that still has no record. A null list, or no such item, gives false.
	 */
	private boolean ifRefresh(List<PlanResult> planResultList) {
		if (planResultList != null) {
			for (PlanResult planResult : planResultList) {
				PlanItem planItem = planResult.getPlanItem();
				if (planItem != null) {
					if (DateUtil.checkOverLimited(new Date(), planItem.getOccurTime())) {
						if (planResult.getPlanRecord() == null) {
							return true;
						}
					}
				}
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public void refresh(Object... args) {
		// 刷新操作
		MainService.serverOk = true;
		if (Integer.parseInt(args[0].toString()) == 7) {
			if (args[1] == null) {
				// 如果为null，表示失败
				Toast.makeText(HomeActivity.this, getResources().getText(R.string.failed), Toast.LENGTH_SHORT).show();
			} else {
				// Only the local list is replaced; unlike code 8, nowUser's results are not
				// updated here.
				planResultList = (List<PlanResult>) args[1];
				refreshPlanResultList();
				reload = false;
			}
		}
		if (Integer.parseInt(args[0].toString()) == 8) {
			// 存储计划记录
			if (args[1] != null) {
				PlanRecord planRecord = (PlanRecord) args[1];
				// Matching is on item id: only the first match gets the record, and the local row
				// keyed by that item id is deleted.
				for (PlanResult planResult : planResultList) {
					if (planResult.getPlanItem() != null
							&& planResult.getPlanItem().getId().equals(planRecord.getPlanItem().getId())) {
						planResult.setPlanRecord(planRecord);

						MySqlHelper sqlHelper = new MySqlHelper(HomeActivity.this,
								"xiaoqiang", null, 1);
						sqlHelper.delete(planRecord.getPlanItem().getId());
						break;
					}
				}
				// Writing the list back to the user lets JustDoActivity, which reads nowUser, see
				// the new record.
				MainService.nowUser.setPlanResults(planResultList);
				refreshPlanResultList();
				MyPlanActivity.refresh = true;

				// 签到
				Intent it = new Intent(HomeActivity.this, SignPlanActivity.class);
				it.putExtra("planRecordId", planRecord.getId());
				it.putExtra("planName", planRecord.getPlan().getName());
				startActivity(it);
			} else {
				Toast.makeText(HomeActivity.this, getResources().getText(R.string.failed), Toast.LENGTH_SHORT).show();
			}
		}
		if (Integer.parseInt(args[0].toString()) == 10) {
			if (args[1] == null) {
				Toast.makeText(HomeActivity.this, getResources().getText(R.string.failed), Toast.LENGTH_SHORT).show();
			} else {
				// Each page is appended, then first-of-day marks are set over the whole list
				// before a new adapter is attached.
				planRecordList.addAll((List<PlanRecord>) args[1]);
				planRecordList = sortPlanRecordList(planRecordList);
				historyListView.setAdapter(new HistoryRecordAdapter(HomeActivity.this, planRecordList));
			}
		}
		if (Integer.parseInt(args[0].toString()) == 15) {
			// 安排任务
			if (args[1] == null) {
				Toast.makeText(HomeActivity.this, getResources().getText(R.string.failed), Toast.LENGTH_SHORT).show();
			} else {
				PlanResult planResult = (PlanResult) args[1];
				Intent it = new Intent(HomeActivity.this, ChallengeActivity.class);
				// putExtra with an object accepts only Serializable or Parcelable values, so
				// PlanResult must be one of them.
				it.putExtra("planResult", planResult);
				it.putExtra("setPlan", true);
				startActivity(it);
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Rebuilds the adapter from planResultList and the last fix, then scrolls so the row whose
	 * index equals the current hour sits half an inch (ydpi / 2 pixels) from the top. For example,
	 * at 14:20 row 14 is selected.
	 */
	private void refreshPlanResultList() {
		timeListView.setAdapter(new TimeViewAdapter(HomeActivity.this, planResultList, myLocationOverlay
				.getLastFix()));

		// 滚动到当前小时
		dm = getResources().getDisplayMetrics();
		int hour = DateUtil.getHour(new Date());
		timeListView.setSelectionFromTop(hour, (int) dm.ydpi / 2);
	}

	/**
	 * Assumes records are ordered by happenTime. The first record and each one whose date differs
	 * from the one before it are marked. For example, dates 05-01, 05-01, 05-02 mark indexes 0 and
	 * 2. An empty list comes back as it is, and marks are never cleared.
	 */
	private List<PlanRecord> sortPlanRecordList(List<PlanRecord> planRecordList) {
		if (planRecordList.size() > 0) {
			String markDate = DateUtil.toString(planRecordList.get(0).getHappenTime(), "yyyy-MM-dd");
			planRecordList.get(0).setFirstInDay(true);
			for (int i = 0; i < planRecordList.size() - 1; i++) {
				String happenDate = DateUtil.toString(planRecordList.get(i + 1).getHappenTime(), "yyyy-MM-dd");
				// markDate changes only when a new day starts, so each record is in effect
				// compared with the one before it.
				if (markDate.equals(happenDate)) {

				} else {
					markDate = happenDate;
					planRecordList.get(i + 1).setFirstInDay(true);
				}
			}
			return planRecordList;
		} else {
			return planRecordList;
		}
	}
}
