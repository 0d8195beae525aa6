/*
 * Smoke-tests that each screen gets through Robolectric's create, start and resume with one bare
 * signed-in user in place. It also starts the two time editors with the extras they are given.
 * When a screen fails, the error names that screen.
 */
package com.daltabex.qfxq;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.daltabex.qfxq.activity.*;
import com.daltabex.qfxq.logic.MainService;
import com.daltabex.qfxq.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Every screen of the manifest opens with the views it looks up. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {
	@Test
	public void everyScreenStarts() {
		// Every screen starts with this one user in MainService.nowUser. Each of its lists is set
		// empty rather than left null.
		User user = new User();
		user.setId("1");
		user.setName("tester");
		user.setFromSns(1);
		user.setUserSyns(new ArrayList());
		user.setPlans(new ArrayList());
		user.setPlanItems(new ArrayList());
		user.setPlanRecords(new ArrayList());
		user.setPlanResults(new ArrayList());
		MainService.nowUser = user;
		Class<?>[] screens = { LogoActivity.class, WelcomeActivity.class, LoginActivity.class, MainTabActivity.class,
				HomeActivity.class, ChallengeActivityGrid.class, MyPlanActivity.class, JustDoActivity.class,
				MoreActivity.class, ChallengeActivity.class, SetChallenge1.class, SetChallenge2.class,
				SetChallenge3.class, SetChallenge4.class, SetChallenge5.class, SetPlanNameActivity.class,
				SetChallengeWordActivity.class,
				SetPlaceActivity.class, SetRepeatActivity.class, SetAwakeActivity.class, OnOffActivity.class,
				TestActivity.class, Test2Activity.class, SinaWeiboActivity.class, QQWeiboActivity.class,
				SignPlanActivity.class };
		for (Class<?> screen : screens) {
			try {
				assertNotNull(Robolectric.buildActivity((Class<? extends Activity>) screen).setup().get());
			} catch (RuntimeException e) {
				// Wrapping the exception under the screen's simple name makes a failing run say
				// which entry of the array broke. The loop stops at the first failure.
				throw new AssertionError(screen.getSimpleName(), e);
			}
		}
		// the editors open with the values their form hands them
		Robolectric.buildActivity(SetStartEndActivity.class, new Intent().putExtra("planType", 1)
				.putExtra("startDate", "2026-12-16").putExtra("endDate", "2026-12-31")).setup();
		// The time is handed over as an HH:mm:ss string, just as the dates above go as yyyy-MM-dd.
		Robolectric.buildActivity(SetDoTimeActivity.class, new Intent().putExtra("doTime", "08:30:00")).setup();
	}
}
