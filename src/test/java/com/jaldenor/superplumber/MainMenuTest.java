/*
 * Drives the main menu through Robolectric. Recorded intents stand in for launched activities, and
 * the latest-dialog shadows expose the dialogs shown. The tests cover each button's outcome and
 * the sound setting kept across starts. They also cover the exit confirmation ending the process,
 * the slide-in menu hiding after each slide out, and the first-start overlay timing against later
 * starts.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.jaldenor.superplumber.bitmap.SoundManager;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MainMenuTest extends PlumberTest {

	/**
	 * Passes the first-start overlay so the menu's buttons can be used.
	 */
	private static MainActivity menu() {
		MainActivity main = startMainMenu();
		main.findViewById(R.id.main_overlay_button_continue).performClick();
		return main;
	}

	@Test
	public void playOpensTheScenePager() {
		MainActivity main = menu();
		main.findViewById(R.id.main_ib_play).performClick();
		assertEquals(SceneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void soundSwitchesAndIsRememberedAtTheNextStart() {
		MainActivity main = menu();
		View sound = main.findViewById(R.id.main_bt_sound);
		sound.performClick();
		assertFalse(SoundManager.isSoundEnabled());
		// getCreatedFromResId tells which drawable resource the background was loaded from.
		assertEquals(R.drawable.ic_menu_sound_off, shadowOf(sound.getBackground()).getCreatedFromResId());
		// Initialising again reads the stored setting, which shows that the switch was saved.
		SoundManager.init(app());
		assertFalse("remembered", SoundManager.isSoundEnabled());
		sound.performClick();
		assertTrue(SoundManager.isSoundEnabled());
		assertEquals(R.drawable.ic_menu_sound_on, shadowOf(sound.getBackground()).getCreatedFromResId());
	}

	@Test
	public void helpAndAboutShowTheirDialogsAndOkClosesThem() {
		MainActivity main = menu();
		main.findViewById(R.id.main_bt_help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		assertEquals("HELP", ((TextView) help.findViewById(R.id.custom_dialog_title)).getText().toString());
		assertEquals(main.getString(R.string.plumber_tips_msg), ((TextView) help.findViewById(R.id.custom_dialog_msg)).getText().toString());
		help.findViewById(R.id.custom_dialog_ok).performClick();
		assertFalse(help.isShowing());

		main.findViewById(R.id.main_bt_about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		String[] lines = main.getResources().getStringArray(R.array.about);
		// The about text is each line of the array followed by a newline, the last one included.
		assertEquals(String.join("\n", lines) + "\n", ((TextView) about.findViewById(R.id.custom_dialog_msg)).getText().toString());
		about.findViewById(R.id.custom_dialog_ok).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void exitAndBackAskFirstThenOkEndsTheApp() {
		MainActivity main = menu();
		main.findViewById(R.id.main_bt_exit).performClick();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the dismissal queued on the main looper run.
		idle(100);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException so the test JVM survives. The empty
		// checkPermission allows every other operation, including restoring the old manager in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(100);
			fail("the app goes on");
		} catch (SecurityException ended) {
			// The app exits with status 1.
			assertEquals("exit 1", ended.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void rateOpensTheMarketPage() {
		MainActivity main = menu();
		main.findViewById(R.id.main_bt_rate).performClick();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(main.getString(R.string.info_market_url), rate.getDataString());
	}

	@Test
	public void theRankingButtonAsksForTheNameAndItsOkOpensTheRanking() {
		MainActivity main = menu();
		// A real tap on the feedback button opens the slide menu. Its slide-in is ended so that
		// the rank button sits where the finger lands.
		tap(main, main.findViewById(R.id.main_bt_feedback));
		endAnimation(main.menuLayout);
		tap(main, main.findViewById(R.id.main_bt_rank));
		Dialog name = ShadowDialog.getLatestDialog();
		assertTrue(name.isShowing());
		app().inputField.setText("Ana");
		((ViewGroup) app().inputField.getParent()).findViewWithTag(0).performClick();
		assertFalse(name.isShowing());
		assertEquals(RankingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theMenuSlidesInAndOutAndEachSlideEnds() {
		MainActivity main = menu();
		View menuLayout = main.findViewById(R.id.main_rl);
		assertEquals(View.INVISIBLE, menuLayout.getVisibility());
		// Each of these buttons should also slide the menu back out.
		for (int button : new int[] { R.id.main_bt_sound, R.id.main_bt_help, R.id.main_bt_about, R.id.main_bt_rate, R.id.main_bt_rank }) {
			main.findViewById(R.id.main_bt_feedback).performClick();
			idle(100);
			assertEquals(main.slideIn, menuLayout.getAnimation());
			endAnimation(menuLayout);
			assertEquals(View.VISIBLE, menuLayout.getVisibility());
			main.findViewById(button).performClick();
			idle(100);
			assertEquals(main.slideOut, menuLayout.getAnimation());
			endAnimation(menuLayout);
			// The slide-out listener hides the menu when the animation ends.
			assertEquals("slid out and hidden", View.INVISIBLE, menuLayout.getVisibility());
		}
	}

	@Test
	public void theFirstStartShowsTheOverlayThenLaterStartsShowTheMenu() {
		MainActivity main = startMainMenu();
		View content = main.findViewById(R.id.main_rl_content);
		View go = main.findViewById(R.id.main_overlay_button_continue);
		assertEquals(View.INVISIBLE, content.getVisibility());
		for (int i = 1; i <= 6; i++) {
			// The ids img1 to img6 are looked up by name, and each should carry a fade animation.
			assertTrue(main.findViewById(main.getResources().getIdentifier("img" + i, "id", main.getPackageName())).getAnimation() instanceof AlphaAnimation);
		}
		// The continue button appears between 4.6 and 5.0 seconds into the first start.
		idle(4600);
		assertFalse(go.isShown());
		idle(400);
		assertTrue("continue shows after five seconds on the first start", go.isShown());
		go.performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		assertFalse(go.isShown());

		// The first start has already been recorded, so this start shows continue within 150 ms.
		MainActivity again = startMainMenu();
		idle(150);
		assertTrue("later starts show continue at once", again.findViewById(R.id.main_overlay_button_continue).isShown());

		// Started directly, with no "from" extra, the activity skips the overlay.
		MainActivity back = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
		assertEquals("a return without \"from\" shows the menu", View.VISIBLE, back.findViewById(R.id.main_rl_content).getVisibility());
		assertNotNull(back.findViewById(R.id.main_ib_play));
	}

	@Test
	public void startOpensTheShop() {
		MainActivity main = menu();
		main.findViewById(R.id.main_bt_start).performClick();
		assertEquals(GetCoinActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
