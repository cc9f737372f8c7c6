/*
 * Checks the splash screen. Left alone, it hands over to the main menu, whose intent carries 1008
 * under "from" and whose eight buttons all exist. A touch starts the main menu at once, and the
 * timed hand-over does not start it again.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends PlumberTest {

	@Test
	public void splashHandsOverToTheMainMenuByItself() {
		MainActivity main = startMainMenu();
		assertEquals(1008, main.getIntent().getIntExtra("from", 0));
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
		// Idling runs any posted hand-over; a second start would appear as the next started
		// activity.
		idle(100);
		assertNull("the handler does not start it twice", shadowOf(splash).getNextStartedActivity());
	}
}
