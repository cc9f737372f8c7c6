/*
 * Plays the pipe scenes through real taps on the grid. openGame unlocks a level by saving scores
 * for the levels before it, then opens it from the level menu. turnTo taps a cell until its tile
 * code matches, where the tens digit is the pipe type and the units digit is its turn. The tests
 * check the tutorial overlay and the saved score and stars, then the result dialog's retry, next
 * and menu buttons. They also cover the timeout failure, the pause menu, the item buttons and the
 * Back confirmation.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.tile.PipeTile;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Scene12Test extends PlumberTest {

	static GameActivity openGame(int page, int level) {
		// the levels before it were played
		for (int played = 1; played < level; played++) {
			// Saves 1000 under "n" for page 0 or "2-n" otherwise: page 1, level 3 writes "2-1" and
			// "2-2".
			app().getSharedPreferences("score", 0).edit().putInt(page == 0 ? "" + played : "2-" + played, 1000).commit();
		}
		return follow(SceneMenuTest.tapLevel(page, level), GameActivity.class);
	}

	static void tapTile(GameActivity game, int cell) {
		tap(game, game.gridView.getChildAt(cell));
	}

	/** Turns the cell until it holds the code. */
	static void turnTo(GameActivity game, int cell, int code) {
		// Four taps cover every turn; the assertion fails if the code never comes up.
		for (int i = 0; i < 4 && game.tiles[cell] != code; i++) {
			tapTile(game, cell);
		}
		assertEquals(code, game.tiles[cell]);
	}

	/** The win's flow runs to its end and the result dialog shows. */
	static ResultDialog flowToResult(GameActivity game) {
		// Ends the water-flow animation, then gives the win's delayed steps ten seconds to bring
		// up the dialog.
		endAnimation(game.frameView);
		idle(10000);
		assertTrue(game.resultDialog.isShowing());
		return game.resultDialog;
	}

	static ResultDialog winTutorial() {
		return winTutorial(openGame(0, 1));
	}

	static ResultDialog winTutorial(GameActivity game) {
		idle(100);
		// 2000 is the tutorial overlay's view id.
		View overlay = game.findViewById(2000);
		assertNotNull("the tutorial's overlay", overlay);
		ViewGroup board = (ViewGroup) overlay.getParent();
		assertTrue("it lies over the grid", board.indexOfChild(overlay) > board.indexOfChild(game.gridView));
		int[] cell = new int[2];
		game.gridView.getChildAt(5).getLocationInWindow(cell);
		float dp = game.metrics.density;
		// The overlay centres a 400 by 200 dp box, and cell 5's hole sits 245 dp from its left. At
		// density 1 and width 800 that is (800 - 400) / 2 + 245 = 445, so the cell lies at 450
		// once its 5 dp inset is counted. The tolerance is 1 px.
		assertEquals("its hole over cell 5 opens it", (game.metrics.widthPixels - 400 * dp) / 2 + 245 * dp, cell[0] - 5 * dp, 1);
		assertEquals((game.metrics.heightPixels - 200 * dp) / 2 - 5 * dp, cell[1] - 5 * dp, 1);
		int before = game.tiles[0];
		tapTile(game, 0);
		// Cell 0 lies outside the holes, so its tap leaves the tile unchanged.
		assertEquals("only the holes take taps", before, game.tiles[0]);
		tapTile(game, 5);
		tapTile(game, 11);
		idle(100);
		assertTrue("not won yet", game.gridView.isEnabled());
		tapTile(game, 21);
		assertNull("the last hole takes the overlay away", game.findViewById(2000));
		idle(100);
		assertTrue("the path check finds the win", game.finished && !game.gridView.isEnabled());
		return flowToResult(game);
	}

	@Test
	public void theTutorialIsWonThroughTapsAndTheResultIsSaved() {
		ResultDialog result = winTutorial();
		assertNotNull(result.findViewById(R.id.result_mainmenu));
		int score = app().getSharedPreferences("score", 0).getInt("1", 0);
		// Beating 3500 is what earns the three stars checked next.
		assertTrue(score > 3500);
		assertEquals(3, app().getLevelStars(1, 1));
		assertEquals(3, app().getSceneStars(1));
		assertEquals(1, app().getSceneToLevel(1));
		assertTrue(app().submitPending);
		showsStars(result, 3, R.id.result_star1, R.id.result_star2, R.id.result_star3);
	}

	@Test
	public void theResultDialogsButtons() {
		GameActivity game = openGame(0, 1);
		ResultDialog result = winTutorial(game);
		result.findViewById(R.id.result_retry).performClick();
		assertFalse(result.isShowing());
		assertEquals(1, app().level);
		assertTrue("the board is open again", game.gridView.isEnabled());
		// A lower score set before the replay earns two stars.
		game.score = 3000;
		result = winTutorial(game);
		showsStars(result, 2, R.id.result_star1, R.id.result_star2, R.id.result_star3);
		assertEquals("a replay keeps the best stars", 3, app().getLevelStars(1, 1));
		assertEquals(3, app().getSceneStars(1));
		result.findViewById(R.id.result_next).performClick();
		assertFalse(result.isShowing());
		assertEquals(2, app().level);
		assertNull("level 2 has no tutorial", game.findViewById(2000));

		game = openGame(0, 1);
		result = winTutorial(game);
		result.findViewById(R.id.result_mainmenu).performClick();
		assertFalse(result.isShowing());
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLevelIsPlayedFromItsString() {
		GameActivity game = openGame(0, 2);
		String level = app().getString(R.string.scene1_level2);
		for (int cell = 0; cell < 32; cell++) {
			// Each digit of the level string is a cell's pipe type, and 0 leaves a cell free. A
			// tile code of 23, for example, has type 2.
			int type = level.charAt(cell) - '0';
			if (type != 0) {
				assertEquals("cell " + cell, type, game.tiles[cell] / 10);
			}
		}
		turnTo(game, 0, 11);
		turnTo(game, 8, 11);
		turnTo(game, 16, 11);
		for (int cell = 25; cell < 31; cell++) {
			turnTo(game, cell, 12);
		}
		turnTo(game, 24, 21);
		// The level may already be won; tapping cell 31 then would be wasted, since a finished
		// board is disabled.
		if (!game.finished) {
			turnTo(game, 31, 23);
		}
		idle(100);
		assertTrue(game.finished);
		assertTrue(app().getSharedPreferences("score", 0).getInt("2", 0) > 1000);
		flowToResult(game).findViewById(R.id.result_next).performClick();
		assertEquals(3, app().level);
		assertEquals("level 3's cap", 5, game.tiles[11] / 10);
	}

	@Test
	public void afterTheLastLevelNextOpensTheScenePager() {
		GameActivity game = openGame(1, 3);
		// Pairs of cell and target code, turned in order until the path closes.
		int[][] way = { { 0, 21 }, { 1, 23 }, { 9, 41 }, { 8, 53 }, { 17, 52 }, { 10, 12 }, { 11, 12 }, { 12, 12 }, { 13, 12 }, { 14, 12 },
				{ 15, 23 }, { 23, 11 }, { 31, 11 } };
		for (int[] cell : way) {
			if (!game.finished) {
				turnTo(game, cell[0], cell[1]);
				idle(100);
			}
		}
		assertTrue("a cross closed by caps", game.finished);
		flowToResult(game).findViewById(R.id.result_next).performClick();
		assertFalse(game.resultDialog.isShowing());
		assertEquals(SceneActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void waterFromBelowShowsTheTeeUpsideDown() {
		GameActivity game = openGame(0, 2);
		PipeTile fromBelow = (PipeTile) game.gridView.getChildAt(0);
		fromBelow.setiStat(31);
		// Per the assertions, a positive frame step flips the first frame and a negative one does
		// not.
		fromBelow.playFrames(8);
		assertTrue(firstFrameFlipped(fromBelow));
		PipeTile fromAbove = (PipeTile) game.gridView.getChildAt(1);
		fromAbove.setiStat(31);
		fromAbove.playFrames(-8);
		assertFalse(firstFrameFlipped(fromAbove));
	}

	static void waitForTimeout(GameActivity game) {
		// Sleeps in real time as well as advancing the looper, since the game's clock runs on its
		// own thread. There are at most 50 rounds of 100 ms each.
		for (int i = 0; i < 50 && (game.resultDialog == null || !game.resultDialog.isShowing()); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			idle(100);
		}
	}

	@Test
	public void timeRunningOutShowsTheFailureDialog() {
		GameActivity game = openGame(1, 1);
		// With a score of 5 the time runs out within the wait; after retry the score is expected
		// back at about 5010, within 100.
		game.score = 5;
		waitForTimeout(game);
		ResultDialog result = game.resultDialog;
		assertTrue(result.isShowing());
		assertFalse(game.finished);
		assertFalse(game.gridView.isEnabled());
		assertNull("the failure layout has no menu button", result.findViewById(R.id.result_mainmenu));
		result.findViewById(R.id.result_retry).performClick();
		assertTrue(game.gridView.isEnabled());
		assertEquals(5010, game.score, 100);
	}

	@Test
	public void thePauseMenu() {
		GameActivity game = openGame(1, 2);
		tap(game, game.findViewById(R.id.game_pause_button));
		tap(game, game.findViewById(R.id.game_menu_button));
		Dialog menu = game.alertDialog;
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.button_sound).performClick();
		assertFalse(SoundManager.isSoundEnabled());
		assertEquals(R.drawable.btn_music_close_bg, shadowOf(menu.findViewById(R.id.button_sound).getBackground()).getCreatedFromResId());
		menu.findViewById(R.id.button_help).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(game.getString(R.string.plumber_tips_msg), ((TextView) help.findViewById(R.id.dialog_text)).getText().toString());
		help.findViewById(R.id.dialog_button).performClick();
		assertFalse(help.isShowing());
		menu.findViewById(R.id.button_resume).performClick();
		idle(100);
		assertFalse(menu.isShowing());

		tap(game, game.findViewById(R.id.game_menu_button));
		idle(100);
		game.score = 100;
		game.alertDialog.findViewById(R.id.button_restart).performClick();
		idle(100);
		// Restart dismisses the pause menu and clears the field.
		assertNull(game.alertDialog);
		assertTrue(game.score > 4000);
	}

	@Test
	public void itemOneHoldsTheClockItemTwoOpensTheWalkthroughAndEmptyItemsOpenTheShop() {
		GameActivity game = openGame(0, 2);
		tap(game, game.findViewById(R.id.reset_item1));
		assertEquals(200, game.bonus, 10);
		assertEquals(4, app().getPauseTime());
		int score = game.score;
		// Real time passes, but an unchanged score shows the clock is on hold.
		waitMillis(400);
		assertEquals("the clock is held", score, game.score);

		tap(game, game.findViewById(R.id.tips_item2));
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The URL is built from the page number "2" and the key "1_2" for level 2 of the second
		// scene.
		assertEquals(game.getString(R.string.url_katuri, "2", "1_2"), page.getStringExtra("url"));
		assertEquals(game.getString(R.string.res), page.getStringExtra("title"));
		assertEquals(4, app().getHelpTimes());

		// With both counts at zero, each item should open the shop instead.
		app().setPauseTime(0);
		app().setHelpTimes(0);
		emptyItemsOpenTheShop(game, R.id.reset_item1, R.id.tips_item2);
		emptyItemsOpenTheShop(openGame(1, 2), R.id.reset_item1, R.id.tips_item2);
	}

	static void waitMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
		idle(100);
	}

	@Test
	public void backAsksBeforeQuitting() {
		GameActivity game = openGame(0, 2);
		backAsksBeforeQuitting(game);
		assertTrue(game.isFinishing());
	}
}
