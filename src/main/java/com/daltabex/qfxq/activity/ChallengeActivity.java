/*
 * Lets the user create a plan or edit an existing one, then sends the change to a server as queued
 * XiaoqiangTask jobs and applies the reply. onCreate reads an optional PlanResult extra; a present
 * plan switches the screen into edit mode, and init() copies its values into the fields and views.
 * Date, time, name, place and challenge-word rows each open a sub-activity, and onActivityResult
 * merges whatever keys come back. savePlan(), the delete dialog and getData() queue tasks coded 5,
 * 13, 17 and 14 through MainService. refresh() handles those codes, updates the cached user,
 * rewrites the local plan_alarm rows and re-arms alarms.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.alarm.PlanItemAlarm;
import com.daltabex.qfxq.db.MySqlHelper;
import com.daltabex.qfxq.logic.IXiaoqiangActivity;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.logic.OperateResult;
import com.daltabex.qfxq.logic.XiaoqiangTask;
import com.daltabex.qfxq.model.Plan;
import com.daltabex.qfxq.model.PlanItem;
import com.daltabex.qfxq.model.PlanRecord;
import com.daltabex.qfxq.model.PlanResult;
import com.daltabex.qfxq.model.User;
import com.daltabex.qfxq.util.Constants;
import com.daltabex.qfxq.util.DateUtil;
import com.daltabex.qfxq.util.StringUtil;
import com.daltabex.qfxq.widget.DragTab;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The screen state lives in plain fields shared by the listeners, init(), savePlan(), checkSave()
 * and onActivityResult(). refresh() is the IXiaoqiangActivity callback whose first argument is the
 * task code and whose second is the reply.
 */
public class ChallengeActivity extends Activity implements IXiaoqiangActivity,
		DragTab.CallDragTab {

	TextView planNameTextView;
	TextView startDateTextView;
	TextView endDateTextView;
	TextView doTimeTextView;
	TextView signPlaceTextView;
	RelativeLayout setPlanNameRelativeLayout;
	RelativeLayout planNameInEditLayout;
	RelativeLayout endLayout;
	RelativeLayout setDoTimeRelativeLayout;
	RelativeLayout setSignPlaceLayout;
	LinearLayout setPlanStartEndRelativeLayout;
	LinearLayout setChallengeWordRelativeLayout;
	RelativeLayout setAwakeRelativeLayout;
	RelativeLayout setRepeatRelativeLayout;
	Spinner repeatRule;
	Spinner awake;
	DragTab dragTab;

	TextView challengeWordTextView;
	ImageButton challengeCommitButton;
	
	TextView sinaAtTextView;
	TextView qqAtTextView;
	
	/**
	 * Filled by init() when editing, and replaced by a returned result.
	 */
	List<String> sinaAtList;
	List<String> qqAtList;
	
	/**
	 * 0 hides the end-date and repeat rows and makes checkSave() pin doTime to startDate's day;
	 * any other value shows those rows and turns on the start/end range check.
	 */
	int planType = 0;
	Date startDate = new Date();
	Date endDate = new Date();
	Date doTime = new Date();

	String planCity = "";
	
	/**
	 * Zero in either coordinate means no place has been chosen yet: checkSave() refuses to save
	 * then, and onActivityResult() never overwrites a coordinate with zero.
	 */
	double longitude;
	double latitude;
	String placeDes = "";

	/**
	 * Comma-separated dates rebuilt by savePlan() from startDate, endDate and the repeat rule just
	 * before checkSave() validates them.
	 */
	String planItemDates;
	
	/**
	 * Shared by savePlan(), the delete dialog and refresh(); each new submit replaces the previous
	 * dialog.
	 */
	private ProgressDialog pd;
	
	TextView planEditId;
	TextView planNameInEdit;
	Plan plan;
	PlanItem planItem;
	PlanRecord planRecord;
	
	/**
	 * Null when creating a plan. When present, plan, planItem and planRecord are unpacked from it
	 * and mark the screen as edit mode.
	 */
	PlanResult planResult;
	
	User user;
	
	ImageView deleteImageView;
	
	/**
	 * Base address read once in onCreate and used by savePlan(); the delete dialog and getData()
	 * read the same resource again.
	 */
	String serverUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.challenge);

		serverUrl = getResources().getText(R.string.server_url).toString();

		// setPlan must be read before the commit listener runs, because it can force a save even
		// when the existing item is already signed.
		planResult = (PlanResult) getIntent().getSerializableExtra("planResult");
		
		setPlan = getIntent().getBooleanExtra("setPlan", false);
		
		if(planResult != null)
		{
			plan = planResult.getPlan();
			planItem = planResult.getPlanItem();
			planRecord = planResult.getPlanRecord();
		}
		
		deleteImageView = (ImageView) this.findViewById(R.id.deletePlan);
		// Delete asks for confirmation first; the positive button queues task 17 with the plan id,
		// and the reply is handled in refresh().
		deleteImageView.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(ChallengeActivity.this).setTitle(R.string.delete)
				.setMessage(R.string.delete_plan_confirm)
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
								pd = new ProgressDialog(ChallengeActivity.this);
		  						pd.setMessage(getResources().getText(R.string.submit_loading));
		  						pd.show();
		  						// Resetting serverOk to false lets the poller below wait for this
		  						// request; refresh() sets it back to true, which ends the loop and
		  						// dismisses the dialog.
		  						MainService.serverOk = false;
		  						new Thread()
		  						{
		  							public void run()
		  							{
		  								while(!MainService.serverOk)
		  								{
		  									try {
												Thread.sleep(1000);
											} catch (Exception e) {
												
											}
		  								}
		  								pd.dismiss();
		  							}
		  						}.start();
		  						
		  						String commitServerUrl = getResources().getText(R.string.server_url).toString() + "/plan/deletePlan.action";
		  						Map<String, Object> map = new HashMap<String, Object>();
		  						map.put("commitServerUrl", commitServerUrl);
		  						// plan is only non-null in edit mode; the delete icon is made
		  						// visible only when planItem exists, which in practice comes with
		  						// a plan.
		  						map.put("planId", plan.getId());
		  						
		  						XiaoqiangTask deletePlanTask = new XiaoqiangTask(17, map);
		  						
		  						MainService.newTask(deletePlanTask);
							}
						}).show();
			}
		});
		// Deleting is offered only while the item has sign state 0.
		if(planItem != null && planItem.getSignState() == 0)
		{
			deleteImageView.setVisibility(ImageView.VISIBLE);
		}

		
		planEditId = (TextView)this.findViewById(R.id.planEditId);
		
		planNameTextView = (TextView) this.findViewById(R.id.planName);

		
		endLayout = (RelativeLayout) this.findViewById(R.id.endLayout);
		endLayout.setVisibility(RelativeLayout.GONE);
		startDateTextView = (TextView) this.findViewById(R.id.startDate);
		endDateTextView = (TextView) this.findViewById(R.id.endDate);
		doTimeTextView = (TextView) this.findViewById(R.id.doTime);
		
		challengeWordTextView = (TextView) this.findViewById(R.id.changeWordTextView);
		challengeCommitButton = (ImageButton) this.findViewById(R.id.challengeCommit);
		
		sinaAtTextView = (TextView) this.findViewById(R.id.sinaAtTextView);
		qqAtTextView = (TextView) this.findViewById(R.id.qqAtTextView);
		
		planNameInEditLayout = (RelativeLayout)this.findViewById(R.id.setPlanNameInEdit);
		// In edit mode the name is shown read-only here and the editable name row below is hidden,
		// so an update always sends the stored plan name.
		planNameInEditLayout.setVisibility(plan != null ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
		
		planNameInEdit = (TextView) this.findViewById(R.id.planNameInEdit);
		
		dragTab = (DragTab)this.findViewById(R.id.self_tab);
		// The available/unavailable tab is hidden only when editing a plan whose item has a sign
		// state other than 0.
		dragTab.setVisibility(plan != null && planItem != null && planItem.getSignState() != 0
				? RelativeLayout.GONE : RelativeLayout.VISIBLE);
		
		signPlaceTextView = (TextView)this.findViewById(R.id.signPlace);
		
		challengeCommitButton.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				// Saving happens when there is no item, the item is unsigned, or the caller asked
				// with setPlan; otherwise the button just closes the screen without sending
				// anything.
				if(planItem == null || planItem.getSignState() == 0
						|| setPlan)
				{
					savePlan();
				}
				else
				{
					finish();
				}
			}
		});

		setPlanNameRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.setPlanName);
		setPlanNameRelativeLayout.setVisibility(plan != null ? RelativeLayout.GONE : RelativeLayout.VISIBLE);
		setPlanNameRelativeLayout
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						// The current name and planType go to the name editor, which may return
						// both "planName" and "planType" to onActivityResult().
						Intent it = new Intent(ChallengeActivity.this,
								SetPlanNameActivity.class);
						it.putExtra("planName", planNameTextView.getText()
								.toString());
						it.putExtra("planType", planType);
						startActivityForResult(it, Constants.REQUEST_CODE);
					}
				});
		
		setPlanStartEndRelativeLayout = (LinearLayout) this
				.findViewById(R.id.setPlanDate);
		setPlanStartEndRelativeLayout
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						// Dates are passed as yyyy-MM-dd strings, but onActivityResult() reads
						// "startDate" and "endDate" back as Date objects.
						Intent it = new Intent(ChallengeActivity.this,
								SetStartEndActivity.class);
						it.putExtra("planType", planType);
						it.putExtra("startDate", DateUtil.toString(
								startDate, "yyyy-MM-dd"));
						it.putExtra("endDate", DateUtil.toString(
								endDate, "yyyy-MM-dd"));
						startActivityForResult(it, Constants.REQUEST_CODE);
					}
				});

		setDoTimeRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.setDoTimeLayout);
		setDoTimeRelativeLayout
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						Intent it = new Intent(ChallengeActivity.this,
								SetDoTimeActivity.class);
						// Only the clock part is passed; the day is supplied later by startDate in
						// checkSave() for planType 0.
						it.putExtra("doTime", DateUtil.toString(
								doTime, "HH:mm:ss"));
						startActivityForResult(it, Constants.REQUEST_CODE);
					}
				});

		setRepeatRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.setRepeatLayout);
		// Starts hidden; init() or a returned planType other than 0 makes it visible.
		setRepeatRelativeLayout.setVisibility(RelativeLayout.GONE);
		setRepeatRelativeLayout
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						repeatRule.performClick();
					}
				});

		setAwakeRelativeLayout = (RelativeLayout) this
				.findViewById(R.id.setAwakeLayout);
		setAwakeRelativeLayout
				.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
						awake.performClick();
					}
				});
		
		setChallengeWordRelativeLayout = (LinearLayout)this.findViewById(R.id.setChallengeWordLayout);
		setChallengeWordRelativeLayout.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent(ChallengeActivity.this, SetChallengeWordActivity.class);
				it.putExtra("challengeWord", challengeWordTextView.getText().toString());
				// The lists are converted to arrays for the extras; sinaAtList and qqAtList stay
				// null until init() or a returned result fills them.
				it.putExtra("sinaAts", StringUtil.getStringArray(sinaAtList));
				it.putExtra("qqAts", StringUtil.getStringArray(qqAtList));
				
				ChallengeActivity.this.startActivityForResult(it, Constants.REQUEST_CODE);
			}
		});

		repeatRule = (Spinner) this.findViewById(R.id.repeatRule);
		// The spinner position is the repeat rule itself: savePlan() sends
		// getSelectedItemPosition() as planRule, and init() selects plan.getPlanRule() directly.
		ArrayAdapter<CharSequence> adapterRule = ArrayAdapter
				.createFromResource(this, R.array.plan_repeat,
						android.R.layout.simple_spinner_item);
		adapterRule
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		repeatRule.setAdapter(adapterRule);

		awake = (Spinner) this.findViewById(R.id.awake);
		ArrayAdapter<CharSequence> awakeAdapterRule = ArrayAdapter
				.createFromResource(this, R.array.plan_awake,
						android.R.layout.simple_spinner_item);
		awakeAdapterRule
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		awake.setAdapter(awakeAdapterRule);
		// Default reminder choice for a new plan; init() overrides it with plan.getAwake() when
		// editing.
		awake.setSelection(1);
		
		setSignPlaceLayout = (RelativeLayout)this.findViewById(R.id.setSignPlaceLayout);
		setSignPlaceLayout.setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent(ChallengeActivity.this, SetPlaceActivity.class);
				// Both extras may be null when creating a plan.
				it.putExtra("plan", plan);
				it.putExtra("planItem", planItem);
				
				startActivityForResult(it, Constants.REQUEST_CODE);
			}
		});
		
		// Registered before init(); results of queued tasks come back through refresh().
		MainService.newActivity(this);

		init();
	}

	/**
	 * Builds the request from the current fields and queues either an update (task 13) or a new
	 * plan (task 5). Nothing is sent when checkSave() fails.
	 */
	private void savePlan() {
		int planRule = repeatRule.getSelectedItemPosition();
		// Computed first because checkSave() validates both its emptiness and its number of dates.
		planItemDates = DateUtil.getDateItems(
				startDate, endDate, planRule);

		// 验证
		if (checkSave()) {
			pd = new ProgressDialog(this);
			pd.setMessage(this.getResources().getText(R.string.submit_loading));
			pd.show();
			MainService.serverOk = false;
			new Thread() {
				public void run() {
					while (!MainService.serverOk) {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {

						}
					}
					pd.dismiss();
				}
			}.start();

			// user comes from MainService.nowUser in init(); it must be set before a save.
			String userId = user.getId();
			String planName = planNameTextView.getText().toString();
			String planClass = "";

			String lateDescription = challengeWordTextView.getText().toString();
			String atSinas = StringUtil.listToString(sinaAtList, ",");
			String atQqs = StringUtil.listToString(qqAtList, ",");
			
			String startString = DateUtil.toString(startDate, "yyyy-MM-dd");
			String endString = DateUtil.toString(endDate, "yyyy-MM-dd");
			// For planType 0 checkSave() has already moved doTime onto startDate's day, so this
			// string carries that day plus the chosen clock time.
			String signTime = DateUtil.toString(
					doTime, "yyyy-MM-dd HH:mm");
			int awakeInt = awake.getSelectedItemPosition();

			// Update when a plan exists and it repeats, has no item, or its item is unsigned.
			// Example: a plan with rule 0 whose item has sign state 1, opened with setPlan true,
			// fails this test, so a new plan is created under the name init() copied into
			// planNameTextView.
			if(plan != null
					&& (plan.getPlanRule() != 0
							|| planItem == null
							|| planItem.getSignState() == 0))
			{
				String commitServerUrl = this.serverUrl
				+ "/plan/updatePlan.action";
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("commitServerUrl", commitServerUrl);
				map.put("planId", plan.getId());
				// The stored name and class are sent rather than the text view, since the name row
				// is hidden while editing.
				map.put("planName", plan.getName());
				map.put("planClass", plan.getPlanClass());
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
				// Coordinates go as doubles here but as strings in the new-plan map below.
				map.put("longitude", longitude);
				map.put("latitude", latitude);
				map.put("placeDes", placeDes);
				map.put("planItemDates", planItemDates);
				map.put("once", false);
				// Today's date as yyyy-MM-dd, sent with once set to false.
				map.put("fromDay", DateUtil.toString(new Date(), "yyyy-MM-dd"));
				
				XiaoqiangTask planNewTask = new XiaoqiangTask(13,
						map);
				
				MainService.newTask(planNewTask);
			}
			else
			{
				String commitServerUrl = this.serverUrl
				+ "/plan/newPlan.action";
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("commitServerUrl", commitServerUrl);
				map.put("userId", userId);
				map.put("planName", planName);
				// A new plan is always sent with an empty class.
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
				map.put("longitude", longitude + "");
				map.put("latitude", latitude + "");
				map.put("placeDes", placeDes);
				map.put("planItemDates", planItemDates);
				
				XiaoqiangTask planNewTask = new XiaoqiangTask(5,
						map);
				
				MainService.newTask(planNewTask);

			}
		}
	}

	/**
	 * Returns false after showing the first failing rule as a toast, checked in this order: name,
	 * date range, item dates, place, time for planType 0, challenge word, date count. planType 0
	 * also changes doTime as a side effect, even when a later check fails.
	 */
	private boolean checkSave() {
		// An empty name is allowed while editing, since the stored plan name is sent instead.
		if (planNameTextView.getText().toString().length() == 0
				&& plan == null) {
			Toast.makeText(this,
					this.getResources().getText(R.string.plan_name_none),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (planType == 1 && !DateUtil.checkOverLimited(endDate, startDate)) {
			Toast.makeText(this,
					this.getResources().getText(R.string.start_after_end),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (StringUtil.isStringEmpty(planItemDates)) {
			Toast.makeText(this,
					this.getResources().getText(R.string.none_plan_item),
					Toast.LENGTH_SHORT).show();
			return false;
		} 
		else if(longitude == 0 || latitude == 0)
		{
			Toast.makeText(this,
					this.getResources().getText(R.string.no_set_place),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// For a one-off plan the time is moved onto startDate's day and refused with
		// plan_lated_time when DateUtil.checkOverLimited(new Date(), doTime) holds.
		if(planType == 0)
		{
			doTime.setDate(1);// from the 1st, setMonth cannot run over into the month after
			doTime.setYear(startDate.getYear());
			doTime.setMonth(startDate.getMonth());
			doTime.setDate(startDate.getDate());
			if(DateUtil.checkOverLimited(new Date(), doTime))
			{
				Toast.makeText(this,
						this.getResources().getText(R.string.plan_lated_time),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if (StringUtil.isStringEmpty(challengeWordTextView.getText().toString())) {
			Toast.makeText(this,
					this.getResources().getText(R.string.none_challenge_word),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(planItemDates.split(",").length > 60)
		{
			Toast.makeText(this,
					this.getResources().getText(R.string.date_too_many),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	/**
	 * Reads the current user, and in edit mode copies the plan into the fields, views and
	 * spinners. The three date and time labels are always refreshed, so a new plan shows the
	 * defaults made at construction.
	 */
	public void init() {
		user = MainService.nowUser;
		
		if(plan != null)
		{
			planEditId.setText(this.getResources().getString(R.string.plan_edit));
			startDate = plan.getStartDate();
			endDate = plan.getEndDate();
			doTime = plan.getSignTime();
			
			planNameInEdit.setText(plan.getName());
			planNameTextView.setText(plan.getName());
			repeatRule.setSelection(plan.getPlanRule());
			awake.setSelection(plan.getAwake());
			
			challengeWordTextView.setText(plan.getLateDescription());
			// Edit mode assumes planItem is present alongside plan, because place and coordinates
			// are read from it.
			signPlaceTextView.setText(planItem.getPlaceDes());
			sinaAtTextView.setText(plan.getAtSinas());
			// The @ lists are split from the text just set, so the list fields and labels start
			// from the same comma-separated values.
			sinaAtList = StringUtil.StringToList(sinaAtTextView.getText().toString(), ",");
			qqAtTextView.setText(plan.getAtQqs());
			qqAtList = StringUtil.StringToList(qqAtTextView.getText().toString(), ",");
			
			longitude = planItem.getLongitude();
			latitude = planItem.getLatitude();
			placeDes = planItem.getPlaceDes();
			
			// Rule 0 maps to planType 0; every other rule maps to 1.
			planType = plan.getPlanRule() == 0 ? 0 : 1;
			
			endLayout.setVisibility(plan.getPlanRule() != 0 ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
			setRepeatRelativeLayout.setVisibility(plan.getPlanRule() != 0 ? RelativeLayout.VISIBLE : RelativeLayout.GONE);
			
			// Tab 1 stands for available and tab 2 for unavailable, matching getData(), where
			// state is curTab == 1.
			dragTab.setCurrentDrayTab(plan.getAvailable() ?
					1 : 2, true);
			
			dragTab.setGameClickListener(new android.view.View.OnClickListener() {

				public void onClick(View v) {
					dragTab.setCurrentDrayTab(1, true);
					getData(1);
				}
			});

			dragTab
					.setAppClickListener(new android.view.View.OnClickListener() {

						public void onClick(View v) {
							dragTab.setCurrentDrayTab(2, true);
							getData(2);
						}
					});
		}

		startDateTextView
				.setText(DateUtil.getChineseDateString(startDate));
		endDateTextView.setText(DateUtil
				.getChineseDateString(endDate));
		doTimeTextView.setText(DateUtil.getTime(doTime));
	}

	/**
	 * args[0] is the task code and args[1] the reply, or null on failure. Each code block runs
	 * independently. Setting serverOk first ends any polling thread started by a submit.
	 */
	@SuppressWarnings("unchecked")
	public void refresh(Object... args) {
		MainService.serverOk = true;
		
		if(pd != null)
		{
			pd.dismiss();
		}
		
		// Task 5 (new plan): the reply is null, an OperateResult carrying the reason, or a
		// PlanResult on success.
		if(Integer.parseInt(args[0].toString()) == 5)
		{
			if(args[1] == null)
			{
				Toast.makeText(this,
						this.getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			}
			else if(args[1].getClass().getName().equals(OperateResult.class.getName()))
			{
				Toast.makeText(this,
						((OperateResult)args[1]).getReason(),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this,
						this.getResources().getText(R.string.challenge_success),
						Toast.LENGTH_SHORT).show();

				// This local shadows the planResult field; the field still holds the plan being
				// edited, if any.
				PlanResult planResult = (PlanResult)args[1];
				
				if(planResult.getPlanItem() != null)
				{
					user.getPlanResults().add(planResult);
				}
				
				if(planResult.getPlan() != null)
				{
					user.getPlans().add(planResult.getPlan());
				}
				
				MySqlHelper sqlHelper = new MySqlHelper(this, "xiaoqiang", null, 1);
				
				// Each item of the new plan becomes one plan_alarm row (item id, plan id, plan
				// name, awake, occur time, available) and gets an alarm set with its own awake
				// value.
				for(PlanItem planItem : planResult.getPlan().getPlanItems())
				{
					Hashtable<String, String> mapValue = new Hashtable<String, String>();
					mapValue.put(Constants.XIAOQIANG_COLUMN[0], planItem.getId());
					mapValue.put(Constants.XIAOQIANG_COLUMN[1], planResult.getPlan().getId());
					mapValue.put(Constants.XIAOQIANG_COLUMN[2], planResult.getPlan().getName());
					mapValue.put(Constants.XIAOQIANG_COLUMN[3], planItem.getAwake().toString());
					mapValue.put(Constants.XIAOQIANG_COLUMN[4], DateUtil.toString(planItem.getOccurTime(), "yyyy-MM-dd HH:mm"));
					mapValue.put(Constants.XIAOQIANG_COLUMN[5], planItem.getAvailable().toString());
					sqlHelper.insert(mapValue, "plan_alarm");
					
					PlanItemAlarm.setAlarmManager(this, planItem, planItem.getAwake());
				}
				
				// With a planRecord the caller screen is returned to; otherwise the main tab
				// screen opens on tab 0 and this screen closes.
				if(planRecord != null)
				{
					finish();
				}
				else
				{
					Intent it = new Intent();
					it.setClass(ChallengeActivity.this, MainTabActivity.class);
					MainService.currentTabIndex = 0;
					ChallengeActivity.this.startActivity(it);
					
					ChallengeActivity.this.finish();
				}

			}
		}
		
		// Task 13 (update): matching uses the id of the item this screen was opened with, not the
		// item in the reply.
		if(Integer.parseInt(args[0].toString()) == 13)
		{
			if(args[1] == null)
			{
				Toast.makeText(this,
						this.getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this,
						this.getResources().getText(R.string.challenge_success),
						Toast.LENGTH_SHORT).show();

				PlanResult planNewResult = (PlanResult)args[1];
				boolean contain = false;
				
				List<PlanResult> planResultList = user.getPlanResults();
				
				// When the reply has an item, the first cached entry with the old item id is
				// replaced; if none matches, the reply is appended.
				if(planNewResult.getPlanItem() != null)
				{
					for(int i=0;i<planResultList.size();i++)
					{
						if(planResultList.get(i).getPlanItem().getId().equals(planItem.getId()))
						{
							planResultList.set(i, planNewResult);
							contain = true;
							break;
						}
					}
					
					if(!contain)
					{
						planResultList.add(planNewResult);
					}
					
					MainService.nowUser = user;
				}
				else
				{
					// When the reply has no item and the old item fell on today, entries with the
					// old item id are dropped from the cached list.
					if(DateUtil.isToday(planItem.getOccurTime()))
					{
						for(int i=0;i<planResultList.size();i++)
						{
							if(planResultList.get(i).getPlanItem().getId().equals(planItem.getId()))
							{
								planResultList.remove(i);
							}
						}
					}
				}
				
				MySqlHelper sqlHelper = new MySqlHelper(this, "xiaoqiang", null, 1);
				// All alarm rows of the plan are deleted before being re-inserted from the reply,
				// so items no longer in the plan lose their rows.
				sqlHelper.deleteByPlanId(planNewResult.getPlan().getId());
				
				for(PlanItem planItem : planNewResult.getPlan().getPlanItems())
				{
					Hashtable<String, String> mapValue = new Hashtable<String, String>();
					mapValue.put(Constants.XIAOQIANG_COLUMN[0], planItem.getId());
					mapValue.put(Constants.XIAOQIANG_COLUMN[1], planNewResult.getPlan().getId());
					mapValue.put(Constants.XIAOQIANG_COLUMN[2], planNewResult.getPlan().getName());
					mapValue.put(Constants.XIAOQIANG_COLUMN[3], planItem.getAwake().toString());
					mapValue.put(Constants.XIAOQIANG_COLUMN[4], DateUtil.toString(planItem.getOccurTime(), "yyyy-MM-dd HH:mm"));
					mapValue.put(Constants.XIAOQIANG_COLUMN[5], planItem.getAvailable().toString());
					sqlHelper.insert(mapValue, "plan_alarm");
					
					PlanItemAlarm.setAlarmManager(this, planItem, planItem.getAwake());
				}
				
				
				
				// The static flags ask MyPlanActivity and HomeActivity to reload when next shown.
				MyPlanActivity.refresh = true;
				HomeActivity.reload = true;
				this.finish();
				
				
			}
		}
		
		// Task 14 (tab change from getData()): the reply is an OperateResult whose reason is shown
		// in any case.
		if(Integer.parseInt(args[0].toString()) == 14)
		{
			if(args[1] == null)
			{
				Toast.makeText(this,
						this.getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				OperateResult chageResult = (OperateResult)args[1];
				Toast.makeText(this,
						chageResult.getReason(),
						Toast.LENGTH_SHORT).show();
				
				if(chageResult.isSuccess())
				{
					MyPlanActivity.refresh = true;
					
					MySqlHelper sqlHelper = new MySqlHelper(this,
							"xiaoqiang", null,
							1);
					
					Hashtable<String, String> tableValue = new Hashtable<String, String>();
					// The stored value is the text "true" or "false", taken from the tab now shown
					// rather than from the reply.
					tableValue.put("available", (dragTab.getCurrentTab() == 1) + "");
					sqlHelper.updateByPlanId(plan.getId(), tableValue);
					
					// Alarms are re-armed from the stored rows: column 0 gives the item id, column
					// 4 the occur time in yyyy-MM-dd HH:mm, and column 3 the awake value as an
					// integer.
					Cursor planItemSqlList = sqlHelper.selectFromPlanId(plan.getId());
					if (planItemSqlList != null) {
						for (planItemSqlList.moveToFirst(); !planItemSqlList
								.isAfterLast(); planItemSqlList.moveToNext()) {

							PlanItem planItem = new PlanItem();
							planItem.setId(planItemSqlList.getString(0));
							planItem.setOccurTime(DateUtil.parse(planItemSqlList.getString(4), "yyyy-MM-dd HH:mm"));
							
							PlanItemAlarm.setAlarmManager(this, planItem,
									Integer.parseInt(planItemSqlList.getString(3)));
							
						}
						planItemSqlList.close();
					}
					
					if(planItem != null)
					{
						planItem.setAvailable(dragTab.getCurrentTab() == 1);
						
						List<PlanResult> planResultList = user.getPlanResults();
						// Stays true only when no cached entry has this item's id; in that case
						// the field planResult is given the updated item and appended.
						boolean containThisPlan = true;
						
						for(int i=0;i<planResultList.size();i++)
						{
							if(planResultList.get(i).getPlanItem().getId().equals(planItem.getId()))
							{
								planResultList.get(i).setPlanItem(planItem);
								containThisPlan = false;
								break;
							}
						}
						
						if(containThisPlan)
						{
							planResult.setPlanItem(planItem);
							planResultList.add(planResult);
						}
						
						MainService.nowUser = user;
					}
				}

			}
		}
		
		// Task 17 (delete): on success the plan's alarm rows and every cached result, plan, item
		// and record belonging to it are removed.
		if(Integer.parseInt(args[0].toString()) == 17)
		{
			if(args[1] == null)
			{
				Toast.makeText(this,
						this.getResources().getText(R.string.failed),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				OperateResult deleteResult = (OperateResult)args[1];
				Toast.makeText(this,
						deleteResult.getReason(),
						Toast.LENGTH_SHORT).show();
				
				if(deleteResult.isSuccess())
				{
					MyPlanActivity.refresh = true;
					
					MySqlHelper sqlHelper = new MySqlHelper(this,
							"xiaoqiang", null,
							1);
					
					sqlHelper.deleteByPlanId(plan.getId());
					
					List<PlanResult> planResultList = user.getPlanResults();
					
					// Stepping i back after a removal rechecks the element that slid into slot i.
					// Example: matches at positions 0 and 1; removing 0 moves the second to 0, and
					// i-- makes the loop test it.
					for(int i=0;i<planResultList.size();i++)
					{
						if(planResultList.get(i).getPlan().getId().equals(plan.getId()))
						{
							planResultList.remove(i);
							i--;
						}
					}
					
					for(int i=0;i<user.getPlans().size();i++)
					{
						if(user.getPlans().get(i).getId().equals(plan.getId()))
						{
							user.getPlans().remove(i);
							i--;
						}
					}
					
					for(int i=0;i<user.getPlanItems().size();i++)
					{
						if(user.getPlanItems().get(i).getPlan().getId().equals(plan.getId()))
						{
							user.getPlanItems().remove(i);
							i--;
						}
					}
					
					for(int i=0;i<user.getPlanRecords().size();i++)
					{
						if(user.getPlanRecords().get(i).getPlan().getId().equals(plan.getId()))
						{
							user.getPlanRecords().remove(i);
							i--;
						}
					}
					
					HomeActivity.reload = true;
					ChallengeActivity.this.finish();
					
				}
				

			}
		}
		
	}
	
	/**
	 * Read from the "setPlan" extra; true lets the commit button save even when the existing item
	 * is signed.
	 */
	private boolean setPlan = false;

	/**
	 * Only resultCode is checked, so every sub-activity shares this handler. With RESULT_OK, data
	 * is expected to carry extras, and each key present overwrites its field; absent keys leave it
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bl = data.getExtras();

			if (bl.getString("planType") != null) {
				// planType arrives as a string; 0 hides the end-date and repeat rows, any other
				// value shows them.
				planType = Integer.parseInt(bl.getString("planType"));
				endLayout.setVisibility(planType == 0 ? RelativeLayout.GONE
						: RelativeLayout.VISIBLE);
				setRepeatRelativeLayout.setVisibility(planType == 0 ? RelativeLayout.GONE
						: RelativeLayout.VISIBLE);
			}

			if (bl.getString("planName") != null) {
				planNameTextView.setText(bl.getString("planName"));
			}
			if (bl.get("startDate") != null) {
				startDate = (Date) bl.get("startDate");
				startDateTextView
						.setText(DateUtil.getChineseDateString(startDate));
			}
			if (bl.get("endDate") != null) {
				endDate = (Date) bl.get("endDate");
				endDateTextView.setText(DateUtil
						.getChineseDateString(endDate));
			}
			
			if(bl.getString("challengeWordTextView") != null)
			{
				challengeWordTextView.setText(bl.getString("challengeWordTextView"));
			}
			
			if(bl.getString("sinaAtList") != null)
			{
				sinaAtList = StringUtil.StringToList(bl.getString("sinaAtList"), ",");
				sinaAtTextView.setText(bl.getString("sinaAtList"));
			}
			
			if(bl.getString("qqAtList") != null)
			{
				qqAtList = StringUtil.StringToList(bl.getString("qqAtList"), ",");
				qqAtTextView.setText(bl.getString("qqAtList"));
			}
			
			if (bl.get("doTime") != null) {
				doTime = (Date) bl.get("doTime");
				doTimeTextView.setText(DateUtil.getTime(doTime));
			}
			
			// Bundle.getDouble returns 0 for a missing key, so a zero result keeps the earlier
			// coordinate.
			if(bl.getDouble("longitude") != 0)
			{
				longitude = bl.getDouble("longitude");
			}
			if(bl.getDouble("latitude") != 0)
			{
				latitude = bl.getDouble("latitude");
			}
			
			if(bl.getString("planCity") != null)
			{
				planCity = bl.getString("planCity");
			}
			
			if(bl.getString("placeDes") != null)
			{
				placeDes = bl.getString("placeDes");
				
				signPlaceTextView.setText(placeDes);
			}

			break;
		default:
			break;
		}
	}
	

	/**
	 * -1 matches no tab, so the first tab tap always sends a request; later taps send only when
	 * the tab differs from the last one sent.
	 */
	private int currentClick = -1;

	/**
	 * Queues task 14 to switch every item of the plan (batch true) to available for tab 1 or
	 * unavailable for tab 2. refresh() handles the reply.
	 */
	public void getData(int curTab) {
		if(currentClick != curTab)
		{
			currentClick = curTab;
			
			String commitServerUrl = this.getResources().getText(
					R.string.server_url)
					+ "/plan/changePlanState.action";
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("commitServerUrl", commitServerUrl);
			map.put("id", plan.getId());
			map.put("batch", true);
			map.put("state", curTab == 1);
			
			XiaoqiangTask changePlanStatuTask = new XiaoqiangTask(14,
					map);
			
			MainService.newTask(changePlanStatuTask);
		}
	}

}
