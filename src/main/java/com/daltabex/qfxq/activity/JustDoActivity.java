/*
 * Lists the logged-in user's plan results that have no record yet and whose item is available,
 * passing the last map fix to each row. The list is rebuilt from MainService.nowUser on every
 * resume and on the first location fix. A code 16 refresh attaches the returned record to its
 * result, deletes the item's local row, rebuilds the list and opens the sign screen.
 */
package com.daltabex.qfxq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.widget.JustDoItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class JustDoActivity extends MapActivity implements IXiaoqiangActivity {

	ListView doPlanList;
	private MapView mapView;
	MyLocationOverlay myLocationOverlay;
    
    /**
     * Holds only the filtered results built by refreshList, and refresh searches just these, so a
     * record for an item not shown is not attached.
     */
    List<PlanResult> planResultList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.just_do);

		doPlanList = (ListView) findViewById(R.id.doPlanList);
        
        mapView = (MapView) findViewById(R.id.mapview);

        myLocationOverlay = new MyLocationOverlay(this, mapView);
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.runOnFirstFix(new Runnable() {
            public void run() {
                refreshList();
            }
        });
    
        // Shares the application's map manager and rebuilds it if it was cleared, because
        // initMapActivity needs a started manager.
        BMapApiApp app = (BMapApiApp) this.getApplication();
        if (app.mBMapMan == null) {
            app.mBMapMan = new BMapManager(getApplication());
            app.mBMapMan.init(app.mStrKey, new BMapApiApp.MyGeneralListener());
        }
        app.mBMapMan.start();
        super.initMapActivity(app.mBMapMan);
        
        // Registration comes after the map setup, so refresh callbacks can reach this screen from
        // then on.
        MainService.newActivity(this);
	}

	@Override
	protected void onResume() {
		init();
		super.onResume();
	}
	
	public void init() {
		refreshList();
	}
	
	// 只显示尚未执行且可用的计划
	private void refreshList() {
		List<PlanResult> todayPlanResults = MainService.nowUser.getPlanResults();
		planResultList = new ArrayList<PlanResult>();
		for (PlanResult planResult : todayPlanResults) {
			// Both tests must pass: an available item that already has a record, or an unrecorded
			// item that is unavailable, is left out.
			if (planResult.getPlanRecord() == null && planResult.getPlanItem().getAvailable()) {
				planResultList.add(planResult);
			}
		}
		doPlanList.setAdapter(new JustDoItemAdapter(this, planResultList, myLocationOverlay.getLastFix()));
	}
	
	@Override
	public void refresh(Object... args) {
		// Set before the code check so any result ends a pending wait on serverOk.
		MainService.serverOk = true;
        if (Integer.parseInt(args[0].toString()) == 16) {
        	// 存储计划记录
        	if (args[1] != null) {
        		PlanRecord planRecord = (PlanRecord) args[1];
        		for (PlanResult planResult : planResultList) {
        			// The first result with the same item id takes the record, and its local row
        			// keyed by that id is deleted.
        			if (planResult.getPlanItem() != null
        					&& planResult.getPlanItem().getId().equals(planRecord.getPlanItem().getId())) {
        				planResult.setPlanRecord(planRecord);
        				
        				MySqlHelper sqlHelper = new MySqlHelper(JustDoActivity.this,
        						"xiaoqiang", null, 1);
        				sqlHelper.delete(planRecord.getPlanItem().getId());
        				break;
        			}
        		}
        		// The shown results are nowUser's own, so the record is kept there too.
        		// The item just recorded drops out of the list here, since it now has a record.
        		refreshList();
        		// Tells MyPlanActivity to reload its data.
        		MyPlanActivity.refresh = true;
        		
        		// 签到
        		Intent it = new Intent(JustDoActivity.this, SignPlanActivity.class);
        		// The sign screen needs the new record's id and the plan's name.
        		it.putExtra("planRecordId", planRecord.getId());
        		it.putExtra("planName", planRecord.getPlan().getName());
        		startActivity(it);
        	} else {
        		Toast.makeText(JustDoActivity.this, getResources().getText(R.string.failed), Toast.LENGTH_SHORT).show();
        	}
        }
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
