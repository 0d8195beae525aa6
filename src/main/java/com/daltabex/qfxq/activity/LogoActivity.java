/*
 * Splash screen: it sets MainService.operating and fades a full-screen logo from 0.1 to full
 * opacity over 3000 ms. When the fade ends it opens WelcomeActivity on the first run, or
 * LoginActivity otherwise, and then finishes itself.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import com.daltabex.qfxq.logic.MainService;

public class LogoActivity extends Activity  {
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			MainService.operating=true;
			
			//设置无标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.logo);
			//设置全屏
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN ,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
			);
			ImageView iv=(ImageView)findViewById(R.id.logo);
			//使用ImageView显示动画  
	        AlphaAnimation  aa = new AlphaAnimation(.1f,1.0f);  
	        aa.setDuration(3000);  
	        iv.startAnimation(aa);  
	        aa.setAnimationListener(new AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(LogoActivity.this);  
					// A missing key defaults to true, so a fresh install counts as the first run.
					boolean first_run = p.getBoolean("first_run",true);  
					if (first_run) {
						// The flag is committed before leaving, so the welcome screen appears only
						// once.
						p.edit().putBoolean("first_run", false).commit();
						Intent it= new Intent(LogoActivity.this,WelcomeActivity.class);
		    			startActivity(it);
					}else{
						Intent it= new Intent(LogoActivity.this,LoginActivity.class);
		    			startActivity(it);
					}
					
					// Finished so that Back from the next screen does not return to the splash.
					LogoActivity.this.finish();
				}
	        	
	        });
		}
}
