package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.TextView;

import com.jaldenor.superplumber.tile.TileView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class Scene3Test extends PlumberTest {

	static GameActivityScene3 openGame(int level) {
		for (int played = 1; played < level; played++) {
			app().getSharedPreferences("score", 0).edit().putInt("3-" + played, 1000).commit();
		}
		GameActivityScene3 game = follow(SceneMenuTest.tapLevel(2, level), GameActivityScene3.class);
		idle(600);
		return game;
	}

	static void tapTile(GameActivityScene3 game, int cell) {
		Point p = game.indexToPoint(cell);
		int half = (int) (25 * game.displayMetrics.density);
		touch(game, MotionEvent.ACTION_DOWN, p.x + half, p.y + half);
	}

	// each code's openings: up, left, right, down
	static String openings(int code) {
		switch (code) {
		case 11: return "U D";
		case 12: return "L R";
		case 21: return "U R";
		case 22: return "R D";
		case 23: return "L D";
		case 24: return "U L";
		case 31: return "U L D";
		case 32: return "U L R";
		case 33: return "U R D";
		case 34: return "L R D";
		default: return "U L R D";
		}
	}

	static final String FROM = "DRLU";

	/** A way of turned pipes from the start column to the fruit column, entering cell from the side given. */
	static boolean findWay(GameActivityScene3 game, int cell, char side, Set<Integer> seen, List<int[]> way) {
		if (cell % 10 == 9) {
			return side == 'L';
		}
		int family = game.tiles[cell].pieceType / 10;
		for (int turn = 1; turn <= 4; turn++) {
			int code = family == 4 ? 41 : family * 10 + (family == 1 ? 1 + turn % 2 : turn);
			if (openings(code).indexOf(side) < 0) {
				continue;
			}
			for (char exit : openings(code).replace(" ", "").toCharArray()) {
				int next = cell + (exit == 'U' ? -10 : exit == 'D' ? 10 : exit == 'L' ? -1 : 1);
				if (exit == side || next < 0 || next >= 40 || next % 10 == 0 || (exit == 'L' && cell % 10 == 1) || seen.contains(next)) {
					continue;
				}
				seen.add(next);
				way.add(new int[] { cell, code });
				if (findWay(game, next, FROM.charAt("ULRD".indexOf(exit)), seen, way)) {
					return true;
				}
				way.remove(way.size() - 1);
				seen.remove(next);
			}
		}
		return false;
	}

	/** Turns the pipes of a row's way until the row's water reaches the fruit, refreshing the board when it has no way. */
	static void connectARow(GameActivityScene3 game) {
		for (int tries = 0; tries < 5; tries++) {
			for (int row = 0; row < 4; row++) {
				List<int[]> way = new ArrayList<>();
				if (findWay(game, row * 10 + 1, 'L', new HashSet<>(), way)) {
					for (int[] step : way) {
						for (int i = 0; i < 4 && game.gameState == 5 && game.tiles[step[0]].pieceType != step[1]; i++) {
							tapTile(game, step[0]);
						}
					}
					assertEquals("the chain is found", 3, game.gameState);
					return;
				}
			}
			app().setRefreshTimes(5);
			tap(game, game.findViewById(R.id.level_tip));
		}
		throw new AssertionError("no way on five boards");
	}

	static void winLevel(GameActivityScene3 game) {
		app().setFruitCount(9);
		for (int i = 0; i < 20 && game.movesUsed < game.maxMoves; i++) {
			// a way that the new board happens to join flows first, then the fruit is thrown
			if (game.gameState == 5) {
				tap(game, game.findViewById(R.id.level_all));
			}
			endAnimations(game.getWindow().getDecorView(), 100);
		}
		idle(100);
		assertEquals(1, game.gameState);
		assertTrue(game.resultDialog.isShowing());
	}

	@Test
	public void aTapTurnsAPipeAndWateredFruitRipensIntoHarvests() {
		GameActivityScene3 game = openGame(1);
		int cell = 14;
		int before = game.tiles[cell].pieceType;
		tapTile(game, cell);
		if (before / 10 != 4 && game.gameState == 5) {
			assertNotSame(before, game.tiles[cell].pieceType);
		}
		List<TileView> first = new ArrayList<>();
		for (int round = 0; round < 6 && game.movesUsed == 0; round++) {
			if (game.gameState == 5) {
				connectARow(game);
			}
			for (TileView tile : game.tiles) {
				first.add(tile);
			}
			endAnimations(game.getWindow().getDecorView(), 2500);
			assertEquals("the board takes taps again", 5, game.gameState);
		}
		assertTrue("a ripe fruit is a harvest", game.movesUsed > 0);
		int replaced = 0;
		for (int i = 0; i < 40; i++) {
			replaced += first.contains(game.tiles[i]) ? 0 : 1;
		}
		assertTrue("used pipes dropped away and new ones fell in", replaced > 0);
		assertEquals(game.movesUsed + "/5", ((TextView) game.findViewById(R.id.level_step)).getText().toString());
	}

	@Test
	public void theTargetReachedWinsAndSavesThenTheResultButtons() {
		GameActivityScene3 game = openGame(1);
		winLevel(game);
		assertTrue(app().getSharedPreferences("score", 0).getInt("3-1", 0) > 0);
		assertTrue(app().submitPending);
		assertEquals(1, app().getSceneToLevel(3));
		assertEquals(app().getLevelStars(3, 1), app().getSceneStars(3));
		assertTrue(app().getSceneStars(3) > 0);
		showsStars(game.resultDialog, 3, R.id.go_next_level01, R.id.go_next_level02, R.id.go_next_frame3);

		game.resultDialog.findViewById(R.id.go_next).performClick();
		assertEquals(2, app().level);
		assertEquals(6, game.maxMoves);
		winLevel(game);
		game.resultDialog.findViewById(R.id.new_game).performClick();
		assertEquals(2, app().level);
		assertEquals(0, game.movesUsed);
		game.remainingTime = game.totalTime / 2;
		winLevel(game);
		showsStars(game.resultDialog, 2, R.id.go_next_level01, R.id.go_next_level02, R.id.go_next_frame3);
		game.resultDialog.findViewById(R.id.exit_gamed).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeRunningOutLoses() {
		GameActivityScene3 game = openGame(1);
		game.remainingTime = 5;
		for (int i = 0; i < 50 && game.gameState != 2; i++) {
			Scene12Test.waitMillis(100);
		}
		assertEquals(2, game.gameState);
		assertTrue(game.resultDialog.isShowing());
		game.resultDialog.findViewById(R.id.new_game).performClick();
		idle(100);
		assertEquals(5, game.gameState);
	}

	@Test
	public void itemsWithAndWithoutStock() {
		GameActivityScene3 game = openGame(1);
		tap(game, game.findViewById(R.id.level_bonus));
		assertEquals(200, game.score, 10);
		assertEquals(4, app().getPauseTime());

		TileView[] before = game.tiles.clone();
		tap(game, game.findViewById(R.id.level_tip));
		assertEquals(4, app().getRefreshTimes());
		for (int i = 0; i < 40; i++) {
			assertEquals("the refresh renews columns 1 to 8", i % 10 == 0 || i % 10 == 9, before[i] == game.tiles[i]);
		}

		tap(game, game.findViewById(R.id.level_all));
		assertEquals(4, app().getFruitCount());
		endAnimations(game.getWindow().getDecorView(), 100);
		assertEquals("a thrown fruit is a harvest", 1, game.movesUsed);

		app().setPauseTime(0);
		app().setRefreshTimes(0);
		app().setFruitCount(0);
		emptyItemsOpenTheShop(game, R.id.level_bonus, R.id.level_tip, R.id.level_all);
	}

	@Test
	public void thePauseMenuAndTheQuitConfirmation() {
		GameActivityScene3 game = openGame(1);
		tap(game, game.findViewById(R.id.level_pause));
		idle(100);
		assertTrue(game.activeDialog.isShowing());
		game.activeDialog.findViewById(R.id.button_resume).performClick();
		idle(100);
		assertFalse(game.activeDialog != null && game.activeDialog.isShowing());

		backAsksBeforeQuitting(game);
	}
}
