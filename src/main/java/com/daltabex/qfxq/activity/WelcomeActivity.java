/*
 * Shows five images in turn on one ImageView and moves on each time the image is tapped; after the
 * last image it opens LoginActivity and finishes itself. The index field is the only state that
 * onCreate and the click handler share.
 */
package com.daltabex.qfxq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 首次运行的欢迎页: 依次显示 welcome_1..welcome_5, 点击下一张, 最后进入登录
 */
public class WelcomeActivity extends Activity {

	int[] welcomeImages = { R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3,
			R.drawable.welcome_4, R.drawable.welcome_5 };
	/**
	 * Position of the image on screen; the fifth tap moves it to 5, past the last entry, and that
	 * ends the sequence.
	 */
	int index = 0;
	ImageView welcomeImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		welcomeImage = (ImageView) findViewById(R.id.welcomeImage);
		welcomeImage.setImageResource(welcomeImages[0]);
		welcomeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index++;
				if (index < welcomeImages.length) {
					welcomeImage.setImageResource(welcomeImages[index]);
				} else {
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					// Finishing removes this screen from the back stack, so Back from the login
					// screen does not return here.
					finish();
				}
			}
		});
	}
}
