package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void pauseFrames() {
		// the menu's flames animate forever: frames run only as the test's clock moves
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void splashHandsOverToTheMainMenuByItself() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1008, next.getIntExtra("from", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (int id : new int[] { R.id.main_ib_play, R.id.main_bt_rate, R.id.main_bt_exit, R.id.main_bt_feedback, R.id.main_bt_sound,
				R.id.main_bt_about, R.id.main_bt_help, R.id.main_bt_start }) {
			assertNotNull(main.findViewById(id));
		}
	}

	@Test
	public void aTouchSkipsTheSplashAtOnce() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
