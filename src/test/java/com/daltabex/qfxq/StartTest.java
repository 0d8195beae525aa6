package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.daltabex.qfxq.activity.LoginActivity;
import com.daltabex.qfxq.activity.LogoActivity;
import com.daltabex.qfxq.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {
	private Intent splashThenNext() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsWelcomeThenLaterRunsLogin() {
		assertEquals(WelcomeActivity.class.getName(), splashThenNext().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), splashThenNext().getComponent().getClassName());
	}
}
