/*
 * Plays the sixth scene's pipe-swapping game under Robolectric. Tiles on an 8-column grid are
 * swapped by tapping two cells or by dragging one onto another, and a path without leaks enables
 * the bonus and leads to the result dialog. The local touch overload converts a cell index to
 * screen coordinates, swap and winTutorial build on it, and flowToResult waits out the water's
 * run. The tests cover the tutorial, a level laid out from its string resource, taps beside the
 * tiles, how a tee is drawn, the clock, the items and the pause menu.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jaldenor.superplumber.tile.PipeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class Scene6Test extends PlumberTest {

	static GameActivityScene6 openGame(int level) {
		// Stores scores of 1000 under "6-n" keys for each earlier level before tapping the level
		// in the menu.
		for (int played = 1; played < level; played++) {
			app().getSharedPreferences("score", 0).edit().putInt("6-" + played, 1000).commit();
		}
		GameActivityScene6 game = follow(SceneMenuTest.tapLevel(5, level), GameActivityScene6.class);
		idle(100);
		return game;
	}

	/** A finger at the centre of the cell where the game draws it: its background square, its selection mark, the drag image. */
	static void touch(GameActivityScene6 game, int action, int cell) {
		float size = 50 * GameActivityScene6.metrics.density;
		// Cells are row*8 + column at 50 dp each from the board's offset; cell 11 is column 3, row
		// 1, so at density 2 the finger goes to offsetX + 350, offsetY + 150.
		touch(game, action, game.offsetX + (cell % 8 + 0.5f) * size, game.offsetY + (cell / 8 + 0.5f) * size);
	}

	/** Taps one tile, then another: the two swap. */
	static void swap(GameActivityScene6 game, int first, int second) {
		touch(game, MotionEvent.ACTION_DOWN, first);
		touch(game, MotionEvent.ACTION_UP, first);
		touch(game, MotionEvent.ACTION_DOWN, second);
		touch(game, MotionEvent.ACTION_UP, second);
	}

	static ResultDialogScene6 flowToResult(GameActivityScene6 game) {
		idle(100);
		// The info view's animation is ended first, then ten seconds of idling must bring up the
		// result dialog.
		endAnimation(game.findViewById(R.id.info));
		idle(10000);
		assertTrue(game.resultDialog.isShowing());
		return game.resultDialog;
	}

	/** The tutorial: tap 5 then 11, then drag 21 onto 23. */
	static ResultDialogScene6 winTutorial(GameActivityScene6 game) {
		idle(400);
		// View id 2001 is the tutorial's overlay; while it shows, swapping cells 0 and 1 must
		// change nothing.
		assertNotNull("the tutorial's overlay", game.findViewById(2001));
		int before = game.tiles[0];
		swap(game, 0, 1);
		assertEquals("only the tutorial's tiles take taps", before, game.tiles[0]);
		swap(game, 5, 11);
		assertEquals(54, game.tiles[5]);
		// Dragging from 21 through 22 onto 23 ends the tutorial: the overlay is removed and the
		// path enables the bonus.
		touch(game, MotionEvent.ACTION_DOWN, 21);
		touch(game, MotionEvent.ACTION_MOVE, 22);
		touch(game, MotionEvent.ACTION_MOVE, 23);
		touch(game, MotionEvent.ACTION_UP, 23);
		idle(100);
		assertNull(game.findViewById(2001));
		assertTrue("a leak-free path wins", game.bonusEnabled);
		return flowToResult(game);
	}

	@Test
	public void theTutorialIsWonThroughSwapsAndTheResultButtons() {
		GameActivityScene6 game = openGame(1);
		ResultDialogScene6 result = winTutorial(game);
		// A tutorial win scores above 3500 and stores 3 stars for the level and the scene.
		assertTrue(app().getSharedPreferences("score", 0).getInt("6-1", 0) > 3500);
		assertEquals(3, app().getLevelStars(6, 1));
		assertEquals(3, app().getSceneStars(6));
		assertEquals(1, app().getSceneToLevel(6));
		assertTrue(app().submitPending);

		result.findViewById(R.id.result_retry).performClick();
		assertFalse(result.isShowing());
		assertEquals("again", 1, app().level);
		idle(100);
		// A levelScore of 3000 before the replay's win still leaves the stored 3 stars.
		game.levelScore = 3000;
		result = winTutorial(game);
		assertEquals("a replay keeps the best stars", 3, app().getLevelStars(6, 1));
		assertEquals(3, app().getSceneStars(6));
		result.findViewById(R.id.result_next).performClick();
		assertFalse(result.isShowing());
		assertEquals("next", 2, app().level);

		// A fresh level 1 is opened to reach the main-menu button.
		game = openGame(1);
		result = winTutorial(game);
		result.findViewById(R.id.result_mainmenu).performClick();
		assertFalse(result.isShowing());
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLevelIsPlayedFromItsString() {
		GameActivityScene6 game = openGame(2);
		// Cells 27 and 20 are row 3, column 3 and row 2, column 4; the swap exchanges them
		// although they do not touch.
		int bottom = game.tiles[27], middle = game.tiles[20];
		swap(game, 27, 20);
		assertEquals("every cell of the board is a tile", middle, game.tiles[27]);
		assertEquals(bottom, game.tiles[20]);
		List<Integer> pieces = new ArrayList<>();
		for (int tile : game.tiles) {
			pieces.add(tile);
		}
		// Each code in the level's comma-separated string must remove a distinct tile from the
		// list, so repeated codes need repeated tiles.
		for (String code : app().getString(R.string.scene6_level2).split(",")) {
			assertTrue("the level's piece " + code, pieces.remove(Integer.valueOf(code)));
		}
		// Pairs of cell and tile code that run along row 0 from cell 0 to cell 7 and then down
		// column 7 through 15, 23 and 31.
		int[][] way = { { 0, 21 }, { 1, 12 }, { 2, 12 }, { 3, 12 }, { 4, 12 }, { 5, 12 }, { 6, 12 }, { 7, 23 }, { 15, 11 }, { 23, 11 }, { 31, 11 } };
		List<Integer> placed = new ArrayList<>();
		for (int[] step : way) {
			if (game.tiles[step[0]] != step[1]) {
				// Swaps in the first cell that holds the needed code and is not already on the
				// way; placed keeps earlier steps from being swapped out.
				for (int from = 0; from < 32; from++) {
					if (game.tiles[from] == step[1] && !placed.contains(from)) {
						swap(game, step[0], from);
						break;
					}
				}
			}
			assertEquals(step[1], game.tiles[step[0]]);
			placed.add(step[0]);
		}
		idle(100);
		assertTrue(game.bonusEnabled);
		ResultDialogScene6 result = flowToResult(game);
		assertTrue(app().getSharedPreferences("score", 0).getInt("6-2", 0) > 0);
		result.findViewById(R.id.result_next).performClick();
		assertEquals(3, app().level);
		// After next, level 3's board must hold 11 three times, plus 21 and 23, each removed once
		// per matching tile.
		List<Integer> level3 = new ArrayList<>();
		Collections.addAll(level3, 11, 11, 11, 21, 23);
		for (int tile : game.tiles) {
			level3.remove(Integer.valueOf(tile));
		}
		assertTrue("level 3's pieces", level3.isEmpty());
	}

	@Test
	@Config(qualifiers = "+tvdpi")
	public void aTapBesideTheTilesSelectsNothing() {
		GameActivityScene6 game = openGame(2);
		Rect last = new Rect();
		game.gridView.getChildAt(31).getHitRect(last);
		assertTrue("on this screen the tiles leave the board's right edge free", last.right < game.gridView.getWidth());
		int[] board = new int[2];
		game.gridView.getLocationInWindow(board);
		// Touches the strip's last pixel at tile 31's height. If that selected a tile, the swap's
		// first tap would pair with it instead of with cell 27.
		touch(game, MotionEvent.ACTION_DOWN, board[0] + game.gridView.getWidth() - 1, board[1] + last.centerY());
		touch(game, MotionEvent.ACTION_UP, board[0] + game.gridView.getWidth() - 1, board[1] + last.centerY());
		int bottom = game.tiles[27], middle = game.tiles[20];
		swap(game, 27, 20);
		assertEquals(middle, game.tiles[27]);
		assertEquals(bottom, game.tiles[20]);
	}

	@Test
	public void waterFromBelowShowsTheTeeUpsideDown() {
		GameActivityScene6 game = openGame(2);
		PipeView fromBelow = (PipeView) game.gridView.getChildAt(0);
		// With iStat 31, an animation started with 8 must draw its first frame flipped, while one
		// started with -8 must not.
		fromBelow.setiStat(31);
		fromBelow.playAnimation(8);
		assertTrue(firstFrameFlipped(fromBelow));
		PipeView fromAbove = (PipeView) game.gridView.getChildAt(1);
		fromAbove.setiStat(31);
		fromAbove.playAnimation(-8);
		assertFalse(firstFrameFlipped(fromAbove));
	}

	@Test
	public void timeRunningOutLosesAndNextAfterTheLastLevelOpensTheScenes() {
		GameActivityScene6 game = openGame(3);
		// A levelScore of 5 runs the clock out within the fifty waits, and the loss leaves the
		// bonus off.
		game.levelScore = 5;
		for (int i = 0; i < 50 && (game.resultDialog == null || !game.resultDialog.isShowing()); i++) {
			Scene12Test.waitMillis(100);
		}
		assertTrue(game.resultDialog.isShowing());
		assertFalse(game.bonusEnabled);
		assertNull("the failure layout has no menu button", game.resultDialog.findViewById(R.id.result_mainmenu));
		// On level 3 the failure dialog's next button opens the scenes screen.
		game.resultDialog.findViewById(R.id.result_next).performClick();
		assertFalse(game.resultDialog.isShowing());
		assertEquals(SceneActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void itemsWithAndWithoutStock() {
		GameActivityScene6 game = openGame(2);
		// The booster adds about 200 to bonusScore, leaves 4 pauses and holds the clock, so
		// levelScore is unchanged after 400 ms.
		tap(game, game.findViewById(R.id.booster));
		assertEquals(200, game.bonusScore, 10);
		assertEquals(4, app().getPauseTime());
		int score = game.levelScore;
		Scene12Test.waitMillis(400);
		assertEquals("the clock is held", score, game.levelScore);
		// Help opens the walkthrough page with the arguments "2" and "6_2" and the game's title,
		// leaving 4 helps.
		tap(game, game.findViewById(R.id.help));
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(game.getString(R.string.walkthrough_url, "2", "6_2"), page.getStringExtra("url"));
		assertEquals(game.getString(R.string.title), page.getStringExtra("title"));
		assertEquals(4, app().getHelpTimes());

		app().setPauseTime(0);
		app().setHelpTimes(0);
		emptyItemsOpenTheShop(game, R.id.booster, R.id.help);
	}

	@Test
	public void thePauseMenuAndTheQuitConfirmation() {
		GameActivityScene6 game = openGame(2);
		// menuGame and then restart show pauseDialog; resume clears the field.
		tap(game, game.findViewById(R.id.menuGame));
		tap(game, game.findViewById(R.id.restart));
		idle(100);
		assertTrue(game.pauseDialog.isShowing());
		game.pauseDialog.findViewById(R.id.button_resume).performClick();
		idle(100);
		assertNull(game.pauseDialog);

		backAsksBeforeQuitting(game);
	}
}
