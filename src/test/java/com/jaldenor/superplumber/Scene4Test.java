/*
 * Plays the Christmas scene's lamp puzzle under Robolectric by turning tiles until their tileType
 * codes light every lamp. It then checks saved scores and stars, the result popup's buttons, the
 * clock, the items and the pause menu. openGame opens a level, tapTile turns one tile, and turnTo
 * repeats that toward a wanted code; winLevelOne chains these for level 1. gameState 5 is treated
 * as playable, 1 as won and 2 as lost.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

public class Scene4Test extends PlumberTest {

	/**
	 * Stores scores of 1000 under "4-n" keys for the earlier levels. A board already won on
	 * opening is retried through the popup's fenxiang button, at most five times.
	 */
	static GameActivityXmas openGame(int level) {
		for (int played = 1; played < level; played++) {
			app().getSharedPreferences("score", 0).edit().putInt("4-" + played, 1000).commit();
		}
		GameActivityXmas game = follow(SceneMenuTest.tapLevel(4, level), GameActivityXmas.class);
		// a board that is lit by itself is played anew
		for (int i = 0; i < 5 && game.gameState == 1; i++) {
			idle(100);
			game.popup.findViewById(R.id.fenxiang).performClick();
		}
		return game;
	}

	static void tapTile(GameActivityXmas game, int cell) {
		Point p = game.getTilePosition(cell);
		// 25 dp in pixels, added on both axes to the point getTilePosition gives.
		int half = (int) (25 * game.displayMetrics.density);
		touch(game, MotionEvent.ACTION_DOWN, p.x + half, p.y + half);
	}

	static void turnTo(GameActivityXmas game, int cell, int code) {
		// Four taps cover every turn. The loop stops once the tile has the code or the board is no
		// longer playable. A code the tile cannot take leaves it as it is, for the caller's
		// assertion to report.
		for (int i = 0; i < 4 && game.gameState == 5 && game.tiles[cell].tileType != code; i++) {
			tapTile(game, cell);
		}
	}

	/** Level 1: the source, a straight pipe and a lamp in a row. */
	static BonusDialog winLevelOne(GameActivityXmas game) {
		turnTo(game, 0, 53);
		turnTo(game, 1, 12);
		turnTo(game, 2, 51);
		assertEquals("every lamp is lit", 1, game.gameState);
		idle(100);
		assertTrue(game.popup.isShowing());
		return game.popup;
	}

	@Test
	public void aLevelIsWonThroughTapsAndSaved() {
		GameActivityXmas game = openGame(3);
		// On level 3 the source at cell 2 has three neighbours, so it opens as family 3.
		assertEquals("the source between three neighbours is a T", 3, game.tiles[2].tileType / 10);
		// Each pair is a cell and the code it is turned to; after these, one lamp stays dark until
		// cell 10 turns to 52.
		for (int[] cell : new int[][] { { 10, 53 }, { 2, 34 }, { 1, 12 }, { 3, 12 }, { 0, 53 }, { 4, 51 } }) {
			turnTo(game, cell[0], cell[1]);
		}
		assertEquals("one lamp is still dark", 5, game.gameState);
		turnTo(game, 10, 52);
		assertEquals(1, game.gameState);
		idle(100);
		// A score above 3500 gives 3 stars, and the win popup carries the next button qu_chaoguo.
		assertTrue(app().getSharedPreferences("score", 0).getInt("4-3", 0) > 3500);
		assertEquals(3, app().getLevelStars(4, 3));
		assertEquals(3, app().getSceneToLevel(4));
		assertTrue(app().submitPending);
		assertTrue(game.popup.findViewById(R.id.qu_chaoguo) != null);
		showsStars(game.popup, 3, R.id.img_no1, R.id.img_no2, R.id.img_no3);
	}

	@Test
	public void theBonusDialogsButtons() {
		GameActivityXmas game = openGame(1);
		BonusDialog bonus = winLevelOne(game);
		Object board = game.tiles[0];
		// fenxiang retries the same level on new tile objects.
		bonus.findViewById(R.id.fenxiang).performClick();
		assertFalse(bonus.isShowing());
		assertEquals("retry", 1, app().level);
		assertTrue("a new board", board != game.tiles[0]);

		// A score of 3000 at the next win shows 2 stars while the stored best stays 3.
		game.score = 3000;
		bonus = winLevelOne(game);
		showsStars(bonus, 2, R.id.img_no1, R.id.img_no2, R.id.img_no3);
		assertEquals("a replay keeps the best stars", 3, app().getLevelStars(4, 1));
		assertEquals(3, app().getSceneStars(4));
		bonus.findViewById(R.id.qu_chaoguo).performClick();
		assertFalse(bonus.isShowing());
		assertEquals("next", 2, app().level);

		// A fresh level 1 is opened to reach qu_fanhui, which returns to the menu.
		game = openGame(1);
		bonus = winLevelOne(game);
		bonus.findViewById(R.id.qu_fanhui).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeRunningOutLoses() {
		GameActivityXmas game = openGame(3);
		for (int star : new int[] { R.id.first_star, R.id.second_star, R.id.third_star }) {
			View clock = game.findViewById(star);
			// Each star view must be shown, laid out with a width and drawn with a background.
			assertTrue("the clock's stars are seen", clock.isShown() && clock.getWidth() > 0 && clock.getBackground() != null);
		}
		// A score of 5 runs the clock out within the fifty waits.
		game.score = 5;
		for (int i = 0; i < 50 && game.gameState != 2; i++) {
			Scene12Test.waitMillis(100);
		}
		assertEquals(2, game.gameState);
		assertTrue(game.popup.isShowing());
		assertTrue("the failure layout has no next button", game.popup.findViewById(R.id.qu_chaoguo) == null);
	}

	@Test
	public void itemsWithAndWithoutStock() {
		GameActivityXmas game = openGame(2);
		// On level 2 the source is family 5, because the blank cell below it does not count.
		assertEquals("a blank cell below the source is no neighbour", 5, game.tiles[0].tileType / 10);
		tapTile(game, 4);
		assertEquals("a blank cell is empty and takes a tap", 0, game.tiles[4].tileType);
		tap(game, game.findViewById(R.id.item_one_button));
		assertEquals(200, game.bonusScore, 10);
		assertEquals(4, app().getPauseTime());
		// The second item opens the purchase page with the arguments "2" and "3_2" and uses one
		// help, leaving 4.
		tap(game, game.findViewById(R.id.item_two_button));
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(game.getString(R.string.purchase_url, "2", "3_2"), page.getStringExtra("url"));
		assertEquals(4, app().getHelpTimes());

		app().setPauseTime(0);
		app().setHelpTimes(0);
		emptyItemsOpenTheShop(game, R.id.item_one_button, R.id.item_two_button);
	}

	@Test
	public void thePauseMenuAndTheQuitConfirmation() {
		GameActivityXmas game = openGame(1);
		tap(game, game.findViewById(R.id.pause_button));
		idle(100);
		assertTrue(game.pauseDialog.isShowing());
		// restart clears pauseDialog and resets score to about 5010.
		game.pauseDialog.findViewById(R.id.button_restart).performClick();
		idle(100);
		assertEquals(null, game.pauseDialog);
		assertEquals("restarted", 5010, game.score, 20);
		game.score = 100;
		// With score set to 100, resume_button must also bring it back to about 5010.
		tap(game, game.findViewById(R.id.resume_button));
		assertEquals("the restart button", 5010, game.score, 20);

		backAsksBeforeQuitting(game);
	}
}
