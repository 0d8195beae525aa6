/*
 * Main screen after login: a TabHost with five activity tabs, Home, Challenge, My Plan, Just Do It
 * and More. Each tab's tag comes from a localized string, and its indicator shows only a drawable.
 * After building the tabs it restyles each tab view and selects MainService.currentTabIndex. If
 * the current user has no plans, a dialog prompts them and, on confirm, switches to the second
 * tab. The Back key uses the same exit confirmation as the login screen.
 */
package com.daltabex.qfxq.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.model.User;

public class MainTabActivity extends TabActivity {
	TabHost tabHost;
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		
		//设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_tab);
		
		tabHost= this.getTabHost(); 
	    Intent intent = getIntent();
        tabHost = (TabHost) getTabHost(); 
        // Keeps the existing padding except that the bottom is reduced by 10 pixels.
        tabHost.setPadding(tabHost.getPaddingLeft(), tabHost.getPaddingTop(), tabHost.getPaddingRight(), tabHost.getPaddingBottom()-10);
        String home_tab = getResources().getText(R.string.home).toString();
        String challenge_tab = getResources().getText(R.string.challenge).toString();
        String my_plan_tab = getResources().getText(R.string.my_plan).toString();
        String just_do_it_tab = getResources().getText(R.string.just_do_it).toString();
        String more_tab = getResources().getText(R.string.more).toString();
        intent = new Intent().setClass(this, HomeActivity.class);
        // The empty label string means the tab shows only its drawable, and the localized text
        // serves as the tab's tag.
        TabSpec tabSpec = tabHost
                .newTabSpec(home_tab)
                .setIndicator("", getResources().getDrawable(R.drawable.home_tab_style))
                .setContent(intent);
        tabHost.addTab(tabSpec);
 
        intent = new Intent().setClass(this, ChallengeActivityGrid.class);
        tabSpec = tabHost
                .newTabSpec(challenge_tab)
                .setIndicator("", getResources().getDrawable(R.drawable.challenge_tab_style))
                .setContent(intent);
        tabHost.addTab(tabSpec);
 
        intent = new Intent().setClass(this, MyPlanActivity.class);
        tabSpec = tabHost.newTabSpec(my_plan_tab)
                .setIndicator("", getResources().getDrawable(R.drawable.my_plan_tab_style))
                .setContent(intent);
        tabHost.addTab(tabSpec);
 
        intent = new Intent().setClass(this, JustDoActivity.class);
        tabSpec = tabHost.newTabSpec(just_do_it_tab)
                .setIndicator("", getResources().getDrawable(R.drawable.just_do_tab_style))
                .setContent(intent);
        tabHost.addTab(tabSpec);
 
        intent = new Intent().setClass(this, MoreActivity.class);
        tabSpec = tabHost.newTabSpec(more_tab)
                .setIndicator("", getResources().getDrawable(R.drawable.more_tab_style))
                .setContent(intent);
        tabHost.addTab(tabSpec);
        
        TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // The widget's children are the five indicators added above; each gets the header
        // background and a top padding of -5.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
        	//设置tab标签View背景
            View v = tabWidget.getChildAt(i);
            v.setBackgroundResource(R.drawable.header_bg);
            tabWidget.getChildAt(i).setPadding(tabWidget.getChildAt(i).getPaddingLeft(), -5, tabWidget.getChildAt(i).getPaddingRight(), tabWidget.getChildAt(i).getPaddingBottom());  
        }
        // Selects the tab index stored in MainService; 0 is Home, in the order the tabs were
        // added.
        tabHost.setCurrentTab(MainService.currentTabIndex);
        //判断是否有当前登录用户无普通计划存在
        User user=MainService.nowUser;
        // With no logged-in user the plan check is skipped.
        if(user!=null){
        	//无普通计划存在，提示用户，确认后切换到第二个标签页
	        if(user.getPlans().size()==0){
	        	// The dialog has only a confirm button, which switches to the Challenge tab.
	        	new AlertDialog.Builder(MainTabActivity.this)
				.setMessage(R.string.no_plan_to_new_plan)
				.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Index 1 is the second tab added, ChallengeActivityGrid.
							tabHost.setCurrentTab(1);
						}
					}).show();
	        }
        }
        
	}
	
	/**
	 * The first Back key-down asks for exit confirmation. Confirming calls MainService.exitApp and
	 * the application's onTerminate, then finishes.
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
		// Any remaining Back event returns false without calling super, so the default back
		// handling never runs.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
