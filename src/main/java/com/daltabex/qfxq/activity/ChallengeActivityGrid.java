/*
 * Shows a two-cell grid of challenge choices and, as a MainService activity, receives the outcome
 * of a challenge request through refresh. A successful code 23 result is added to the logged-in
 * user's in-memory results and plans. One plan_alarm row per plan item is written to the local
 * SQLite helper, and an alarm is scheduled for each item. Every refresh call, whatever its code,
 * ends by setting MainService.serverOk.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.Toast;

import com.daltabex.qfxq.alarm.PlanItemAlarm;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.OperateResult;
import com.daltabex.qfxq.model.ChallengeItem;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.widget.ChallengeItemAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ChallengeActivityGrid extends Activity implements IXiaoqiangActivity {
	
	GridView challengeGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge_grid);
		
		challengeGridView = (GridView) findViewById(R.id.challengeGrid);
		List<ChallengeItem> challengeItemList = new ArrayList<ChallengeItem>();
		challengeItemList.add(new ChallengeItem(1, getResources().getString(R.string.sign_plan), getResources()
				.getDrawable(R.drawable.sign)));
		challengeItemList.add(new ChallengeItem(2, getResources().getString(R.string.sleep_plan), getResources()
				.getDrawable(R.drawable.sleep_plan)));
		challengeGridView.setAdapter(new ChallengeItemAdapter(ChallengeActivityGrid.this, challengeItemList));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens on every resume, not only at creation, so the instance in front is
		// the one MainService holds.
		MainService.newActivity(this);
	}
	
	@Override
	public void init() {
		
	}

	@Override
	public void refresh(Object... args) {
		// 23: 挑战计划的结果
		if (Integer.parseInt(args[0].toString()) == 23) {
			if (args[1] == null) {
				Toast.makeText(ChallengeActivityGrid.this, getResources().getText(R.string.failed), Toast.LENGTH_SHORT)
					.show();
			} else if (args[1].getClass().getName().equals(OperateResult.class.getName())) {
				Toast.makeText(ChallengeActivityGrid.this, ((OperateResult) args[1]).getReason(), Toast.LENGTH_SHORT)
					.show();
			} else {
				Toast.makeText(ChallengeActivityGrid.this, getResources().getText(R.string.challenge_success),
						Toast.LENGTH_SHORT).show();

				PlanResult planResult = (PlanResult) args[1];
				// Result and plan are added independently, so either one is skipped when it is
				// null.
				if (planResult.getPlanItem() != null) {
					MainService.nowUser.getPlanResults().add(planResult);
				}
				if (planResult.getPlan() != null) {
					MainService.nowUser.getPlans().add(planResult.getPlan());
				}
				
				// 保存每个计划项并设置提醒
				MySqlHelper sqlHelper = new MySqlHelper(ChallengeActivityGrid.this,
						"xiaoqiang", null, 1);
				for (PlanItem planItem : planResult.getPlan().getPlanItems()) {
					// The column order of XIAOQIANG_COLUMN defines the row: item id, plan id, plan
					// name, awake value, occur time and availability.
					Hashtable<String, String> mapValue = new Hashtable<String, String>();
					mapValue.put(Constants.XIAOQIANG_COLUMN[0], planItem.getId());
					mapValue.put(Constants.XIAOQIANG_COLUMN[1], planResult.getPlan().getId());
					mapValue.put(Constants.XIAOQIANG_COLUMN[2], planResult.getPlan().getName());
					mapValue.put(Constants.XIAOQIANG_COLUMN[3], planItem.getAwake().toString());
					// Occur time is stored in yyyy-MM-dd HH:mm form, so seconds are dropped.
					mapValue.put(Constants.XIAOQIANG_COLUMN[4],
							DateUtil.toString(planItem.getOccurTime(), "yyyy-MM-dd HH:mm"));
					mapValue.put(Constants.XIAOQIANG_COLUMN[5], planItem.getAvailable().toString());
					sqlHelper.insert(mapValue, "plan_alarm");
					
					// Each item's alarm is set right after its row is inserted, using that item's
					// own awake value.
					PlanItemAlarm.setAlarmManager(this, planItem, planItem.getAwake());
				}
			}
		}
		// This is set even for other codes, so the polling thread in HomeActivity stops on any
		// refresh.
		MainService.serverOk = true;
	}

}
