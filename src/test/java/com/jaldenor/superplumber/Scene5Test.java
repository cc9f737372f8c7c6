/*
 * Plays the fifth scene's conveyor game under Robolectric. Pieces arrive on a tray, are dragged
 * onto board cells or tapped to turn, and water flowing to the goal ends the level. trayPiece
 * waits for the conveyor, cell converts a board cell to window coordinates, and drag moves a piece
 * there with down, move and up touches. winTutorial combines them to finish level 1. The tests
 * then check the result activity's buttons, the stored level and stars, the conveyor thread ending
 * with its game, a loss from a full tray, and the items.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.tile.AnimatedPipeTile;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Scene5Test extends PlumberTest {

	static GameActivityScene5 openGame(int level) {
		// Unlocks the level before the menu tap, then gives the game 200 ms to start.
		app().setScene5Level(level);
		GameActivityScene5 game = follow(SceneMenuTest.tapLevel(3, level), GameActivityScene5.class);
		idle(200);
		return game;
	}

	/** Waits for the conveyor to bring the tray's piece number index, then lets it run along. */
	static AnimatedPipeTile trayPiece(GameActivityScene5 game, int index) {
		// Polls in 100 ms steps for up to 6 seconds until the tray holds index+1 pieces. The long
		// idle runs even if the wait timed out, in which case get then throws.
		for (int i = 0; i < 60 && game.trayPieces.size() <= index; i++) {
			Scene12Test.waitMillis(100);
		}
		idle(25000);
		return game.trayPieces.get(index);
	}

	/** Drags the tray's piece, from where it is drawn, to a point: a cell's centre, or the bin. */
	static void drag(GameActivityScene5 game, AnimatedPipeTile piece, Point to) {
		// The down touch lands 25 dp right and down of the piece's window position; each touch is
		// followed by 50 ms of idling before the next.
		int half = (int) (25 * game.displayMetrics.density);
		int[] at = new int[2];
		piece.getLocationInWindow(at);
		touch(game, MotionEvent.ACTION_DOWN, at[0] + half, at[1] + half);
		idle(50);
		touch(game, MotionEvent.ACTION_MOVE, to.x, to.y);
		idle(50);
		touch(game, MotionEvent.ACTION_UP, to.x, to.y);
		idle(50);
	}

	/** The centre of the cell as the screen draws it. */
	static Point cell(GameActivityScene5 game, int cell) {
		int half = (int) (25 * game.displayMetrics.density);
		int[] at = new int[2];
		// getCellPoint is relative to the board, so the board's window position is added, plus 25
		// dp on each axis.
		game.board.getLocationInWindow(at);
		Point p = game.getCellPoint(cell);
		return new Point(at[0] + p.x + half, at[1] + p.y + half);
	}

	/** The tutorial: the two pieces it brings go to cells 11 (turned once) and 19, and the water flows to the result screen. */
	static DialogResultScene5 winTutorial(GameActivityScene5 game) {
		drag(game, trayPiece(game, 0), cell(game, 11));
		// The first piece dropped on cell 11 must be type 509, and a tap on it turns it to 510
		// before the flow can be completed.
		assertEquals(509, game.placedPieces.get(game.indexOfId(11)).getType());
		Point placed = cell(game, 11);
		touch(game, MotionEvent.ACTION_DOWN, placed.x, placed.y);
		assertEquals("a tap turns it", 510, game.placedPieces.get(game.indexOfId(11)).getType());
		assertFalse(game.finished);
		// The second tray piece on cell 19 completes the way, and the result activity is expected
		// after 5 more seconds.
		drag(game, trayPiece(game, 0), cell(game, 19));
		assertTrue("the flow reaches the goal", game.finished);
		idle(5000);
		return follow(game, DialogResultScene5.class);
	}

	@Test
	public void theTutorialIsWonByPlacingPiecesAndTheResultButtons() {
		GameActivityScene5 game = openGame(1);
		DialogResultScene5 result = winTutorial(game);
		// The win stores a score under "5-1", unlocks level 2 and earns more than one star.
		assertTrue(app().getSharedPreferences("score", 0).getInt("5-1", 0) > 0);
		assertTrue(app().submitPending);
		assertEquals(1, app().getSceneToLevel(5));
		assertEquals("the next level is unlocked", 2, app().getScene5Level());
		int best = app().getLevelStars(5, 1);
		assertTrue(best > 1);

		// Replay finishes the result activity; comeBack returns to the game on level 1.
		result.findViewById(R.id.ib_rs_replay).performClick();
		assertTrue(result.isFinishing());
		comeBack(game);
		assertEquals("replayed", 1, app().level);
		assertFalse(game.finished);

		// An elapsed time of 110 makes the replay worse, yet neither the unlocked level nor the
		// best stars go down.
		game.elapsedTime = 110;
		result = winTutorial(game);
		assertEquals("the unlocked level never goes down", 2, app().getScene5Level());
		assertEquals("a replay keeps the best stars", best, app().getLevelStars(5, 1));
		assertEquals(best, app().getSceneStars(5));
		result.findViewById(R.id.ib_rs_resume).performClick();
		comeBack(game);
		assertEquals("the next level", 2, app().level);
		idle(200);
		// Level 2 must open with six pieces on the tray, give or take one.
		assertEquals("level 2 starts with six corners on the tray", 6, game.trayPieces.size(), 1);
	}

	@Test
	public void nextAfterTheLastLevelOpensTheLevelMenu() {
		GameActivityScene5 game = openGame(3);
		// Each pair is a cell and the piece type placed there: cells 16, 8 and 0, then row 0 from
		// cell 1 to cell 7.
		int[][] way = { { 16, 504 }, { 8, 501 }, { 0, 506 }, { 1, 502 }, { 2, 502 }, { 3, 502 }, { 4, 502 }, { 5, 502 }, { 6, 502 }, { 7, 502 } };
		// The pause button clears the tray, so every later piece comes from the replaced random
		// source.
		tap(game, game.findViewById(R.id.button_pause));
		// from the cleared tray on, the conveyor brings the way's pieces in its order
		game.random = new Random() {
			int next;

			@Override
			public int nextInt(int bound) {
				// Ignores the bound and returns the way's next type minus 501, cycling through the
				// way: 504 gives 3, 501 gives 0, 506 gives 5.
				return way[next++ % way.length][1] - 501;
			}
		};
		for (int[] step : way) {
			if (game.trayPieces.isEmpty()) {
				// When the tray is empty, message 1 is sent to the game's handler before waiting
				// for the next piece.
				game.handler.sendEmptyMessage(1);
			}
			drag(game, trayPiece(game, 0), cell(game, step[0]));
		}
		assertTrue("the flow reaches the goal", game.finished);
		idle(5000);
		// On level 3 the next button leads to the menu rather than to another level.
		follow(game, DialogResultScene5.class).findViewById(R.id.ib_rs_resume).performClick();
		comeBack(game);
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aClosedGameStopsItsConveyor() throws Exception {
		app().setScene5Level(2);
		Intent open = shadowOf(SceneMenuTest.tapLevel(3, 2)).getNextStartedActivity();
		// Live threads are recorded before the game is built, so the SizeWatcherThread that
		// appears after setup is taken as the conveyor's.
		Set<Thread> running = new HashSet<>(Thread.getAllStackTraces().keySet());
		ActivityController<GameActivityScene5> launch = Robolectric.buildActivity(GameActivityScene5.class, open).setup();
		Thread conveyor = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SizeWatcherThread && !running.contains(thread)) {
				conveyor = thread;
			}
		}
		launch.pause().stop().destroy();
		// Waits up to one second for that thread to end after the activity is destroyed.
		conveyor.join(1000);
		assertFalse("the conveyor's thread ends with its game", conveyor.isAlive());
	}

	@Test
	public void aFullTrayForTooLongLosesAndTheMenuButton() {
		GameActivityScene5 game = openGame(2);
		// Waiting for a seventh piece fills the tray; 12 more seconds with it full end the level
		// in a loss.
		trayPiece(game, 6);
		idle(12000);
		DialogResultScene5 result = follow(game, DialogResultScene5.class);
		assertNull("the lose screen has no replay", result.findViewById(R.id.ib_rs_replay));
		result.findViewById(R.id.ib_rs_home).performClick();
		comeBack(game);
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void toolsSoundPauseMenuAndQuit() {
		GameActivityScene5 game = openGame(2);
		drag(game, trayPiece(game, 0), cell(game, 9));
		assertTrue("placed", game.indexOfId(9) >= 0);
		// The hint button shows toolButton; a tap on the placed piece then removes it and uses one
		// bomb, leaving 4.
		tap(game, game.findViewById(R.id.button_hint));
		assertEquals(View.VISIBLE, game.toolButton.getVisibility());
		Point at = cell(game, 9);
		touch(game, MotionEvent.ACTION_DOWN, at.x, at.y);
		assertEquals("removed", -1, game.indexOfId(9));
		assertEquals(4, app().getBoomCount());
		tap(game, game.findViewById(R.id.button_hint));
		idle(100);
		// After the mode is entered again, a tap on toolButton hides it.
		tap(game, game.toolButton);
		assertEquals("the remove mode ends", View.GONE, game.toolButton.getVisibility());

		int tray = game.trayPieces.size();
		assertTrue(tray > 0);
		// The pause button empties the tray and uses one clear, leaving 4.
		tap(game, game.findViewById(R.id.button_pause));
		assertEquals("the tray is cleared", 0, game.trayPieces.size());
		assertEquals(4, app().getClearCount());

		app().setBoomCount(0);
		app().setClearCount(0);
		emptyItemsOpenTheShop(game, R.id.button_hint, R.id.button_pause);

		tap(game, game.findViewById(R.id.button_sound_set));
		assertFalse(SoundManager.isSoundEnabled());

		// The back button shows pauseDialog; resume clears the field, and restart resets the
		// clock.
		tap(game, game.findViewById(R.id.button_back));
		idle(100);
		assertTrue(game.pauseDialog.isShowing());
		game.pauseDialog.findViewById(R.id.button_resume).performClick();
		idle(100);
		assertNull(game.pauseDialog);
		tap(game, game.findViewById(R.id.button_back));
		idle(100);
		game.pauseDialog.findViewById(R.id.button_restart).performClick();
		idle(100);
		int elapsed = game.elapsedTime;
		for (int tick = 0; tick < 60; tick++) {
			idle(100);
		}
		// After the restart, sixty 100 ms idles must add 6 to elapsedTime, within 1, so it counts
		// seconds.
		assertEquals("the clock after a restart", elapsed + 6, game.elapsedTime, 1);

		backAsksBeforeQuitting(game);
	}
}
