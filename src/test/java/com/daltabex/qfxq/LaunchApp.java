/*
 * Starts the app the way a launcher would and prints the visible content of the first screen after
 * the logo to standard output. launch opens LogoActivity and advances the main looper four seconds
 * so its delayed start of the next screen fires. It then builds that activity from the started
 * intent. texts walks the activity's view tree depth-first, writing one line for each view that
 * has something to show.
 */
package com.daltabex.qfxq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltabex.qfxq.activity.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app in its host: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends AppTestSupport {
	@Test
	public void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		// The four seconds are looper time; if no activity has been started by then, next is null
		// and the following line throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(logo).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
		StringBuilder out = new StringBuilder("\n==== Screen: " + screen.getClass().getSimpleName() + "\n");
		texts(screen.getWindow().getDecorView(), out);
		System.out.println(out + "====");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// The class is resolved by name from the intent's component; the cast is unchecked,
			// and a missing class fails the test through an unchecked exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void texts(View v, StringBuilder out) {
		// A hidden view is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// An empty TextView falls through to the content description check instead of printing a
		// blank line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("  ").append(v.getClass().getSimpleName()).append(": ").append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() > 0) {
			out.append("  ImageView: ").append(v.getResources().getResourceEntryName(
					shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId())).append('\n');
		} else if (v.getContentDescription() != null) {
			out.append("  ").append(v.getClass().getSimpleName()).append(" [").append(v.getContentDescription()).append("]\n");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
