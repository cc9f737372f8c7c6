package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

// What every test of the game shares: the app's start, the clock, and following one screen to the next.
@RunWith(RobolectricTestRunner.class)
public abstract class PlumberTest {

	@Before
	public void pauseFrames() {
		// the menu's flames animate forever: frames run only as the test's clock moves
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Static, filled by follow and emptied after each test.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void pauseStarted() {
		// a paused game stops its clock's thread
		for (ActivityController<?> controller : started) {
			// A controller that can no longer pause throws; that is ignored so the rest are still
			// paused.
			try {
				controller.pause();
			} catch (RuntimeException alreadyGone) {
			}
		}
		// Emptied so a later test never pauses this test's activities.
		started.clear();
	}

	/** The player comes back to the activity from the one it started. */
	static void comeBack(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				// Every controller of that activity loses focus, pauses, resumes and regains
				// focus, as on a return.
				controller.windowFocusChanged(false).pause().resume().windowFocusChanged(true);
			}
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Plays the view's animation to its end, as its frames would. */
	static void endAnimation(View view) {
		Animation animation = view.getAnimation();
		// START_ON_FIRST_FRAME marks an animation not yet started, which is then started at 0. The
		// first call fixes the start and the second lands past the end: a duration of 300 from 0
		// ends at 301.
		long start = animation.getStartTime() == Animation.START_ON_FIRST_FRAME ? 0 : animation.getStartTime();
		animation.getTransformation(start, new Transformation());
		animation.getTransformation(start + animation.computeDurationHint() + 1, new Transformation());
	}

	/** Plays every animation under the view to its end, as the frames of the given time would, until none is left. */
	static void endAnimations(View root, long millis) {
		// Ending one animation may start another, so the rounds repeat; 20 caps a chain that never
		// stops.
		for (int round = 0; round < 20; round++) {
			idle(millis);
			if (!endAll(root)) {
				return;
			}
		}
	}

	private static boolean endAll(View view) {
		// True only when a running animation was ended here.
		boolean ended = view.getAnimation() != null && !view.getAnimation().hasEnded();
		if (ended) {
			endAnimation(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ended |= endAll(((ViewGroup) view).getChildAt(i));
			}
		}
		return ended;
	}

	/** A finger on the screen: the window hands the touch to whatever lies on top at that point. */
	static void touch(Activity activity, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A tap at the centre of the view as the screen draws it; a button must be the one that the finger presses. */
	static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		// A clickable view is pressed after the down only if it got the touch; otherwise something
		// on top caught it.
		if (view.isClickable() && !view.isPressed()) {
			fail("the finger misses " + view.getResources().getResourceEntryName(view.getId()));
		}
		touch(activity, MotionEvent.ACTION_UP, x, y);
		// The click is posted on the up, so the looper must run.
		idle(20);
	}

	/** The first frame of the view's animation is its art turned upside down. */
	static boolean firstFrameFlipped(ImageView view) {
		Bitmap frame = ((BitmapDrawable) ((AnimationDrawable) view.getDrawable()).getFrame(0)).getBitmap();
		// Null for a bitmap made without a matrix; the values then stay 0 and the check is false.
		Matrix matrix = shadowOf(frame).getCreatedFromMatrix();
		float[] values = new float[9];
		if (matrix != null) {
			matrix.getValues(values);
		}
		return values[Matrix.MSCALE_Y] == -1;
	}

	/** Each of the items, with none left, opens the shop. */
	static void emptyItemsOpenTheShop(Activity game, int... items) {
		for (int item : items) {
			tap(game, game.findViewById(item));
			assertEquals(GetCoinActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Once the result dialog has ticked, the level's stars show, each with its image, and the others stay hidden. */
	static void showsStars(Dialog result, int stars, int... starViews) {
		// Thirty ticks of 100 ms: three seconds of dialog clock.
		for (int tick = 0; tick < 30; tick++) {
			idle(100);
		}
		// starViews must hold three ids; with stars 2, stars 1 and 2 show and star 3 stays hidden.
		for (int i = 0; i < 3; i++) {
			View star = result.findViewById(starViews[i]);
			assertEquals("star " + (i + 1), i < stars, star.getVisibility() == View.VISIBLE && star.getBackground() != null);
		}
	}

	/** A game's Back key asks first: No carries on, Yes goes to the level menu. */
	static void backAsksBeforeQuitting(Activity game) {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		assertFalse(quit.isShowing());
		assertEquals(0, app().dialogState);
		assertFalse(game.isFinishing());
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	static PlumberApp app() {
		return (PlumberApp) RuntimeEnvironment.getApplication();
	}

	/** The app's start: the splash, then the main menu it hands over to. */
	static MainActivity startMainMenu() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(100);
		return follow(splash, MainActivity.class);
	}

	/** The activity that {@code from} started last, checked against {@code expected} and brought up. */
	static <T extends Activity> T follow(Activity from, Class<T> expected) {
		// Takes the intent off the list; it is null when nothing was started, and the next line
		// then throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
		// So pauseStarted stops its clock thread after the test.
		started.add(controller);
		T activity = controller.get();
		idle(100);
		return activity;
	}
}
