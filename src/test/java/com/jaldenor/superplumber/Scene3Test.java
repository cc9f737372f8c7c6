/*
 * Plays the third scene's pipe game under Robolectric. A level is opened from the scene menu, the
 * board is settled until it takes taps, and rows are joined by turning pipes so water reaches the
 * fruit column. openGame relies on settle, connectARow combines findWay with tapTile, and winLevel
 * throws fruit and settles until the target is met. The tests read the game's fields directly.
 * Going by their messages, they treat gameState 5 as taking taps, 3 as a chain flowing, 6 as water
 * at the fruit, 1 as won and 2 as lost.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.jaldenor.superplumber.tile.TileView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Scene3Test extends PlumberTest {

	/**
	 * Stores a score of 1000 under keys such as "3-1" for each level below the one asked, then
	 * follows the menu tap into the game. A board that is already won after settling (state 1) is
	 * replayed through the result dialog's new-game button, at most five times, so it can still be
	 * won on return.
	 */
	static GameActivityScene3 openGame(int level) {
		for (int played = 1; played < level; played++) {
			app().getSharedPreferences("score", 0).edit().putInt("3-" + played, 1000).commit();
		}
		GameActivityScene3 game = follow(SceneMenuTest.tapLevel(2, level), GameActivityScene3.class);
		idle(600);
		// the opening board's own chains flow first; a board that wins by itself is played anew
		settle(game);
		for (int i = 0; i < 5 && game.gameState == 1; i++) {
			game.resultDialog.findViewById(R.id.new_game).performClick();
			settle(game);
		}
		return game;
	}

	/** A frame: each animation under the view moves on to the clock's time, as the screen would draw it; true if one was running. */
	static boolean frame(View view) {
		Animation animation = view.getAnimation();
		// running is read before the transformation step, so an animation that ends during this
		// frame still reports true; only the next call reports false, which makes settle draw one
		// more frame.
		boolean running = animation != null && !animation.hasEnded();
		if (running) {
			animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
		}
		// Walks every child depth first, so nested animations in the decor view advance in the
		// same frame; the OR keeps true once any subtree had one running.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			running |= frame(((ViewGroup) view).getChildAt(i));
		}
		return running;
	}

	/** A frame every 100 ms, as the player watches, until the chains and their animations have ended. */
	static void settle(GameActivityScene3 game) {
		boolean running = true;
		// running starts true so at least one frame is drawn; the loop stops after 400 steps of
		// 100 ms, or once a frame found no animation and the state is neither 3 nor 6.
		for (int step = 0; step < 400 && (running || game.gameState == 3 || game.gameState == 6); step++) {
			running = frame(game.getWindow().getDecorView());
			idle(100);
		}
		// Expects 5 while moves remain and 1 otherwise: with maxMoves 5 and movesUsed 5 the board
		// must have won.
		assertEquals("the board takes taps again, or has won once the target is reached", game.movesUsed < game.maxMoves ? 5 : 1, game.gameState);
	}

	static void tapTile(GameActivityScene3 game, int cell) {
		Point p = game.indexToPoint(cell);
		// 25 dp in pixels, added on both axes to the point indexToPoint gives; at density 2 a tile
		// point of (100, 300) is touched at (150, 350).
		int half = (int) (25 * game.displayMetrics.density);
		touch(game, MotionEvent.ACTION_DOWN, p.x + half, p.y + half);
	}

	// each code's openings: up, left, right, down
	static String openings(int code) {
		// The tens digit picks the family: 1x opens on two opposite sides, 2x on two adjacent
		// sides, 3x on three, and any other code, such as 41, on all four; findWay strips the
		// spaces.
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

	/**
	 * Maps an exit to the side by which the next cell is entered, through its index in "ULRD":
	 * leaving by U enters from D, by L from R, by R from L, by D from U.
	 */
	static final String FROM = "DRLU";

	/** A way of turned pipes from the start column to the fruit column, entering cell from the side given. */
	static boolean findWay(GameActivityScene3 game, int cell, char side, Set<Integer> seen, List<int[]> way) {
		// Cells are row*10 + column over four rows; column 9 ends the search, which succeeds only
		// when the water came in from the left.
		if (cell % 10 == 9) {
			return side == 'L';
		}
		int family = game.tiles[cell].pieceType / 10;
		for (int turn = 1; turn <= 4; turn++) {
			// Tries each orientation of the family: family 4 has only 41, family 1 alternates 12,
			// 11, 12, 11, and the others run family*10+1 to family*10+4, such as 31 to 34.
			int code = family == 4 ? 41 : family * 10 + (family == 1 ? 1 + turn % 2 : turn);
			if (openings(code).indexOf(side) < 0) {
				continue;
			}
			for (char exit : openings(code).replace(" ", "").toCharArray()) {
				// Each exit other than the entry side leads to a neighbour. The neighbour is
				// refused above row 0 or below row 3, in column 0, or when it is already on the
				// way. Column 9 is allowed and ends the search.
				int next = cell + (exit == 'U' ? -10 : exit == 'D' ? 10 : exit == 'L' ? -1 : 1);
				if (exit == side || next < 0 || next >= 40 || next % 10 == 0 || (exit == 'L' && cell % 10 == 1) || seen.contains(next)) {
					continue;
				}
				seen.add(next);
				// The cell and chosen code are pushed before recursing and popped if the branch
				// fails, so on success way holds just the path. For example, a straight pipe at
				// cell 1 entered from L takes 12, leaves by R, and cell 2 is then searched
				// entering from L.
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
		// Searches up to five boards, trying each row from column 1, entering from the left.
		for (int tries = 0; tries < 5; tries++) {
			for (int row = 0; row < 4; row++) {
				List<int[]> way = new ArrayList<>();
				if (findWay(game, row * 10 + 1, 'L', new HashSet<>(), way)) {
					for (int[] step : way) {
						// Taps until the tile carries the code the way chose, at most four times,
						// stopping early once the board leaves state 5.
						for (int i = 0; i < 4 && game.gameState == 5 && game.tiles[step[0]].pieceType != step[1]; i++) {
							tapTile(game, step[0]);
						}
					}
					assertEquals("the chain is found", 3, game.gameState);
					return;
				}
			}
			// With no way on any row, five refreshes are put in stock so the refresh tap has one
			// to use.
			app().setRefreshTimes(5);
			tap(game, game.findViewById(R.id.level_tip));
		}
		throw new AssertionError("no way on five boards");
	}

	static void winLevel(GameActivityScene3 game) {
		// Nine fruits in stock let the throw button work. Each of up to twenty rounds throws only
		// while the board takes taps, then settles. This goes on until movesUsed reaches maxMoves.
		app().setFruitCount(9);
		for (int i = 0; i < 20 && game.movesUsed < game.maxMoves; i++) {
			// a way that the new board happens to join flows first, then the fruit is thrown
			if (game.gameState == 5) {
				tap(game, game.findViewById(R.id.level_all));
			}
			settle(game);
		}
		assertEquals(1, game.gameState);
		assertTrue(game.resultDialog.isShowing());
	}

	@Test
	public void aTapTurnsAPipeAndWateredFruitRipensIntoHarvests() {
		GameActivityScene3 game = openGame(1);
		int cell = 14;
		int before = game.tiles[cell].pieceType;
		tapTile(game, cell);
		// Cell 14 is row 1, column 4. A family-4 tile shows the same code after any turn, and a
		// tap may not turn anything outside state 5, so the change is checked only otherwise.
		if (before / 10 != 4 && game.gameState == 5) {
			assertNotSame(before, game.tiles[cell].pieceType);
		}
		// Gathers the tile objects of every board seen before each settle; a cell whose TileView
		// is in none of them was filled after a harvest.
		List<TileView> first = new ArrayList<>();
		for (int round = 0; round < 6 && game.movesUsed == 0; round++) {
			if (game.gameState == 5) {
				connectARow(game);
			}
			for (TileView tile : game.tiles) {
				first.add(tile);
			}
			settle(game);
		}
		assertTrue("a ripe fruit is a harvest", game.movesUsed > 0);
		int replaced = 0;
		for (int i = 0; i < 40; i++) {
			replaced += first.contains(game.tiles[i]) ? 0 : 1;
		}
		assertTrue("used pipes dropped away and new ones fell in", replaced > 0);
		// The step counter shows moves used over level 1's target of 5.
		assertEquals(game.movesUsed + "/5", ((TextView) game.findViewById(R.id.level_step)).getText().toString());
	}

	@Test
	public void theTargetReachedWinsAndSavesThenTheResultButtons() {
		GameActivityScene3 game = openGame(1);
		winLevel(game);
		// The win stores a score under "3-1", marks a submission pending and records level 1 as
		// reached, with its stars as the scene's total.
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
		// Halving the remaining time before the replay's win shows 2 stars while the stored 3
		// stays; the scene's 6 is 3 stars for each of the two levels.
		game.remainingTime = game.totalTime / 2;
		winLevel(game);
		showsStars(game.resultDialog, 2, R.id.go_next_level01, R.id.go_next_level02, R.id.go_next_frame3);
		assertEquals("a replay keeps the best stars", 3, app().getLevelStars(3, 2));
		assertEquals(6, app().getSceneStars(3));
		game.resultDialog.findViewById(R.id.exit_gamed).performClick();
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeRunningOutLoses() {
		GameActivityScene3 game = openGame(1);
		// Five units of remaining time run out within the fifty 100 ms waits.
		game.remainingTime = 5;
		for (int i = 0; i < 50 && game.gameState != 2; i++) {
			Scene12Test.waitMillis(100);
		}
		assertEquals(2, game.gameState);
		assertTrue(game.resultDialog.isShowing());
		// settle then asserts that new game brings back a board that takes taps.
		game.resultDialog.findViewById(R.id.new_game).performClick();
		settle(game);
	}

	@Test
	public void aLevelThatOpensOnAJoinedWayWatersItsFruitOnce() {
		// The top row is joined from the start, so the chain flows at once; the loop waits up to 5
		// seconds for it to stop flowing.
		GameActivityScene3 game = openFlowingBoard().get();
		for (int i = 0; i < 50 && game.gameState == 3; i++) {
			idle(100);
		}
		assertEquals("the water has reached the fruit", 6, game.gameState);
		assertEquals("one watering does not ripen it", 0, game.movesUsed);
	}

	@Test
	public void leavingWhileTheWaterFlowsHoldsTheChain() {
		ActivityController<GameActivityScene3> launch = openFlowingBoard();
		GameActivityScene3 game = launch.get();
		for (int i = 0; i < 3; i++) {
			idle(100);
		}
		assertEquals("the water flows", 3, game.gameState);
		// After pausing, twenty 100 ms idles must leave the chain in state 3.
		launch.pause();
		for (int i = 0; i < 20; i++) {
			idle(100);
			assertEquals("a paused chain holds", 3, game.gameState);
		}
		// Nothing is asserted after destroy; the test passes as long as the three seconds of
		// idling raise nothing.
		launch.stop().destroy();
		for (int i = 0; i < 30; i++) {
			idle(100);
		}
	}

	private ActivityController<GameActivityScene3> openFlowingBoard() {
		// Takes the intent the menu would start for level 1 instead of following it, so the
		// activity can be built one lifecycle step at a time.
		Intent opening = shadowOf(SceneMenuTest.tapLevel(2, 1)).getNextStartedActivity();
		ActivityController<GameActivityScene3> launch;
		// Builds again until create gives a board that takes taps.
		do {
			launch = Robolectric.buildActivity(GameActivityScene3.class, opening).create();
		} while (launch.get().gameState != 5);
		GameActivityScene3 game = launch.get();
		// the board opens with its top row joined straight to the fruit, no fertilizer or sun on it
		for (int cell = 1; cell < 9; cell++) {
			// Code 12 opens left and right, so cells 1 to 8 form one straight line across row 0 up
			// to the fruit cell.
			game.tiles[cell].pieceType = 12;
			game.tiles[cell].guoType = 0;
		}
		// The chain is checked on the altered board before the controller runs start, postCreate,
		// resume and visible.
		game.checkChain();
		return launch.start().postCreate(null).resume().visible().topActivityResumed(true);
	}

	@Test
	public void aFruitHarvestedTwiceAtOnceLeavesNoImageBehind() {
		GameActivityScene3 game = openGame(1);
		// a chain that the player pauses and resumes waters its step again; with fertilizer each watering is a harvest
		game.hasType4Piece = true;
		game.movesUsed = 0; // the opening board's own chains may have harvested already
		// Tile 9 is row 0's fruit cell; hitting it twice in a row gives the two waterings, and
		// after settling itemLayer must be empty.
		game.tiles[9].onHit(0);
		game.tiles[9].onHit(0);
		settle(game);
		assertEquals(0, game.itemLayer.getChildCount());
	}

	@Test
	public void itemsWithAndWithoutStock() {
		GameActivityScene3 game = openGame(1);
		// One booster adds about 200 to bonus and leaves 4 in stock.
		tap(game, game.findViewById(R.id.level_bonus));
		assertEquals(200, game.bonus, 10);
		assertEquals(4, app().getPauseTime());

		TileView[] before = game.tiles.clone();
		// One refresh leaves 4; cells in columns 0 and 9 keep their tile objects, all others get
		// new ones.
		tap(game, game.findViewById(R.id.level_tip));
		assertEquals(4, app().getRefreshTimes());
		for (int i = 0; i < 40; i++) {
			assertEquals("the refresh renews columns 1 to 8", i % 10 == 0 || i % 10 == 9, before[i] == game.tiles[i]);
		}

		game.movesUsed = 0; // the opening board's own chains may have harvested already
		// A thrown fruit leaves 4 in stock and counts as a harvest once its animations end.
		tap(game, game.findViewById(R.id.level_all));
		assertEquals(4, app().getFruitCount());
		endAnimations(game.getWindow().getDecorView(), 100);
		assertEquals("a thrown fruit is a harvest", 1, game.movesUsed);

		// With every item at zero, each button must lead to the shop instead.
		app().setPauseTime(0);
		app().setRefreshTimes(0);
		app().setFruitCount(0);
		emptyItemsOpenTheShop(game, R.id.level_bonus, R.id.level_tip, R.id.level_all);
	}

	@Test
	public void thePauseMenuAndTheQuitConfirmation() {
		GameActivityScene3 game = openGame(1);
		// The pause button shows activeDialog; resume must close it or clear the field.
		tap(game, game.findViewById(R.id.level_pause));
		idle(100);
		assertTrue(game.activeDialog.isShowing());
		game.activeDialog.findViewById(R.id.button_resume).performClick();
		idle(100);
		assertFalse(game.activeDialog != null && game.activeDialog.isShowing());

		backAsksBeforeQuitting(game);
	}
}
