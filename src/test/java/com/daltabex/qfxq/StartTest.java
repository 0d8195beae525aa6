/*
 * Drives the launch flow under Robolectric. The splash screen hands off after a delay: to the
 * welcome pages on the first run, and to login after that. The welcome screen then steps through
 * five images by taps before starting login and finishing.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.daltabex.qfxq.activity.LoginActivity;
import com.daltabex.qfxq.activity.LogoActivity;
import com.daltabex.qfxq.activity.R;
import com.daltabex.qfxq.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {
	/**
	 * Advancing the main looper by four seconds lets the splash's delayed start run. The intent it
	 * started is then read back from the activity's shadow.
	 */
	private Intent splashThenNext() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return shadowOf(logo).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsWelcomeThenLaterRunsLogin() {
		assertEquals(WelcomeActivity.class.getName(), splashThenNext().getComponent().getClassName());
		// The second splash in the same test sees what the first launch left behind, so these two
		// checks can't be swapped.
		assertEquals(LoginActivity.class.getName(), splashThenNext().getComponent().getClassName());
	}

	@Test
	public void welcomeShowsFivePagesByTapsThenLogin() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ImageView image = (ImageView) welcome.findViewById(R.id.welcomeImage);
		int[] pages = { R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3, R.drawable.welcome_4, R.drawable.welcome_5 };
		for (int page : pages) {
			assertEquals(page, shadowOf(image.getDrawable()).getCreatedFromResId());
			// Until the fifth tap, nothing is started; each earlier tap only moves the image on to
			// the next page.
			assertNull(shadowOf(welcome).getNextStartedActivity());
			image.performClick();
		}
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
