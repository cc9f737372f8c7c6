/*
 * Repeatedly runs the main looper for six seconds and follows the intent the current activity
 * started. Each next activity is built with that intent, so its extras arrive. The chain ends at
 * the first activity that starts nothing within its six seconds, so a hand-over that waits longer
 * is never reached. The choreographer stays paused, so endless animations advance only with the
 * looper's clock.
 */
package com.jaldenor.superplumber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the game as a player would: SplashActivity, then each activity it starts, until one starts no other.
 * Passes the main menu's first-start overlay, prints that activity and its visible views, and writes its screen to target/screen.png.
 * Not part of the test run: mvn test -Dtest=PlayGame
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {

	@Test
	public void play() throws Exception {
		ShadowChoreographer.setPaused(true);
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			// getNextStartedActivity consumes the recorded intent, so each intent is followed
			// once.
			if ((next = shadowOf(activity).getNextStartedActivity()) == null) {
				break;
			}
			System.out.println("started " + next.getComponent().getShortClassName());
			// The class is loaded by the name in the intent, and must be an Activity.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		View overlayContinue = activity.findViewById(R.id.main_overlay_button_continue);
		if (overlayContinue != null && overlayContinue.isShown()) {
			System.out.println("pressed continue");
			overlayContinue.performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		System.out.println("showing " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		print(root);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		// Prints only ids whose top byte is 0x7f, the app package's own resources. Framework ids
		// and ids without a resource name are skipped, since getResourceEntryName needs a named
		// resource.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			System.out.println("  " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
