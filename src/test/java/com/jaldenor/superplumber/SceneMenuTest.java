/*
 * Drives the scene and level menus through Robolectric. The helpers click play on the main menu
 * and follow the started SceneActivity, then tap a scene card to reach MenuActivity and click
 * level buttons in its grids. The touch helpers build MotionEvent sequences, and swipeLeft and
 * drawFrames advance time so paging settles before the asserts. Tests first set progress through
 * app() and the "score" preferences, then check card digits, page dots, grid sizes, locks and
 * which game activity starts. Reopening a menu shows whether the page reached earlier was kept.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

public class SceneMenuTest extends PlumberTest {

	/**
	 * Reaches the scene screen the way a player does, by the play button, and returns what follow
	 * gives for the SceneActivity the main menu started.
	 */
	static SceneActivity openScenes() {
		MainActivity main = startMainMenu();
		main.findViewById(R.id.main_ib_play).performClick();
		return follow(main, SceneActivity.class);
	}

	/**
	 * Sends real touch events rather than calling performClick, so handlers that act in onTouch
	 * also fire. The tap is a down and an up 50 ms later at (5, 5) in the view's own coordinates.
	 */
	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Drags left from x=400 to x=100 at mid-height: the down, then moves at 350, 300, 250, 200 and
	 * 150 every 10 ms, then the up at 100 after 60 ms, a fast 300 px fling.
	 */
	static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		for (int move = 1; move < 6; move++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * move, MotionEvent.ACTION_MOVE, 400 - 50 * move, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, y, 0));
		// Two seconds of idle time let the snap to the next page and any page-change callback
		// finish before the caller asserts.
		idle(2000);
	}

	/** Draws the screen's frames over the given time, as the window would. */
	static void drawFrames(View root, long millis) {
		// One bitmap the size of the root is reused for every frame. The root must already be laid
		// out, since a zero width or height makes createBitmap throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Draws once per 100 ms of time, so 500 ms gives five draws. Drawing is what lets
		// scroller-driven views move through computeScroll.
		for (long time = 0; time < millis; time += 100) {
			root.draw(canvas);
			idle(100);
		}
	}

	/** Picks the scene card on the given page and opens its level menu. */
	static MenuActivity openLevels(int page) {
		SceneActivity scenes = openScenes();
		ViewGroup pager = scenes.findViewById(R.id.ScrollLayoutTest);
		// The pager's children are the scene cards in page order, and scene_page_touch is the
		// card's touch target.
		tap(pager.getChildAt(page).findViewById(R.id.scene_page_touch));
		return follow(scenes, MenuActivity.class);
	}

	static View level(MenuActivity menu, int page, int index) {
		// Each child of menu_scroll_layout is one page's GridView. The index counts among the
		// grid's laid-out child views.
		GridView grid = (GridView) ((ViewGroup) menu.findViewById(R.id.menu_scroll_layout)).getChildAt(page);
		return grid.getChildAt(index);
	}

	/** Opens the level menu of the scene on the given page and taps a level there. */
	static MenuActivity tapLevel(int page, int level) {
		MenuActivity menu = openLevels(page);
		// Levels are 1-based and 16 to a page: level 21 gives page 20 / 16 = 1 and cell 20 % 16 =
		// 4.
		level(menu, (level - 1) / 16, (level - 1) % 16).findViewById(R.id.ibItem).performClick();
		return menu;
	}

	private static int backgroundOf(View view) {
		// Compares the resource id the background was created from, read through the shadow, since
		// the drawables cannot be compared directly.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static int drawable(String name) {
		// Looks the id up by name at run time; a name that does not exist gives 0.
		return app().getResources().getIdentifier(name, "drawable", app().getPackageName());
	}

	@Test
	public void theCardsShowTheLevelReachedAndPagingIsRemembered() {
		// Saves scene 1 at level 12 before the scene screen opens, so the first card's digit views
		// show the drawables named below.
		app().setScene(1);
		app().setLevel(12);
		app().saveSceneLevel();
		SceneActivity scenes = openScenes();
		ViewGroup pager = scenes.findViewById(R.id.ScrollLayoutTest);
		// Seven pages: the six scene cards and a seventh page whose overlay is gone.
		assertEquals(7, pager.getChildCount());
		View first = pager.getChildAt(0);
		assertEquals(drawable("img_bizhi1"), backgroundOf(first.findViewById(R.id.number_hundreds)));
		assertEquals(drawable("img_bizhi2"), backgroundOf(first.findViewById(R.id.number_tens)));
		assertEquals(View.GONE, pager.getChildAt(6).findViewById(R.id.overlay_layout).getVisibility());

		swipeLeft(pager);
		// One swipe moves to page 1, which the app stores as the page scene. The views with ids 1
		// and 0 are the page dots, selected and unselected.
		assertEquals(1, app().getPageScene());
		assertEquals(R.drawable.img_scene_point_selected, shadowOf(((ImageView) scenes.findViewById(1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.img_scene_point_unselect, shadowOf(((ImageView) scenes.findViewById(0)).getDrawable()).getCreatedFromResId());
		// A freshly opened scene screen starts on the remembered page.
		assertEquals(1, openScenes().curScreen);
	}

	@Test
	public void eachCardOpensItsScene() {
		// Pages do not map to scenes in order: the fourth card opens scene 5 and the fifth opens
		// scene 4.
		int[] scenes = { 1, 2, 3, 5, 4, 6 };
		for (int page = 0; page < 6; page++) {
			openLevels(page);
			assertEquals(scenes[page], app().scene);
		}
	}

	@Test
	public void aSceneOfLevelStringsCountsThemAndOpensItsGame() {
		// Key "2-1" holds 2000 for scene 2, level 1, and is written before the menu opens so the
		// grid reads it.
		app().getSharedPreferences("score", 0).edit().putInt("2-1", 2000).commit();
		MenuActivity menu = openLevels(1);
		GridView grid = (GridView) ((ViewGroup) menu.findViewById(R.id.menu_scroll_layout)).getChildAt(0);
		// The grid holds three cells: the scored level, the level it opens, and one locked level.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("two stars for 2000", drawable("menu_item2"), backgroundOf(level(menu, 0, 0).findViewById(R.id.ivLevel)));
		assertEquals("the next level is open", "2", ((TextView) level(menu, 0, 1).findViewById(R.id.tvLabel)).getText().toString());
		assertEquals("locked", drawable("menu_item4"), backgroundOf(level(menu, 0, 2).findViewById(R.id.ivLevel)));

		// Clicking the open second cell sets app().level to 2 and starts GameActivity.
		level(menu, 0, 1).findViewById(R.id.ibItem).performClick();
		assertEquals(2, app().level);
		assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aLockedLevelDoesNotOpen() {
		// With nothing saved in this test, level 2 of scene 1 is locked: no activity starts and
		// the menu stays open.
		MenuActivity menu = tapLevel(0, 2);
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(!menu.isFinishing());
	}

	@Test
	public void sceneThreeCountsFromItsHighestLevelAndPagesAreRemembered() {
		// Only level 20 of scene 3 has a score. Pages follow the highest scored level: (20/16 + 2)
		// * 16 = 48 levels on 3 pages.
		app().getSharedPreferences("score", 0).edit().putInt("3-20", 900).commit();
		MenuActivity menu = openLevels(2);
		ViewGroup pager = menu.findViewById(R.id.menu_scroll_layout);
		assertEquals("((20/16)+2)*16 levels", 3, pager.getChildCount());
		swipeLeft(pager);
		// The page reached in the level menu is stored as the scene progress.
		assertEquals(1, app().getSceneProgress());
		// Back in the level menu starts SceneActivity, not just a finish.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SceneActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu = openLevels(2);
		pager = menu.findViewById(R.id.menu_scroll_layout);
		// The reopened menu starts on page 1, but the pager only scrolls there as frames are
		// drawn; after 500 ms its scrollX is one page width.
		assertEquals(1, menu.currentPage);
		drawFrames(menu.getWindow().getDecorView(), 500);
		assertEquals("levels 17-32 show", pager.getWidth(), pager.getScrollX());
		swipeLeft(pager);
		// Longer drawing lets the second swipe's scroll end at page 2, two widths along.
		drawFrames(menu.getWindow().getDecorView(), 1500);
		assertEquals("then levels 33-48", 2 * pager.getWidth(), pager.getScrollX());

		menu = openLevels(2);
		// Cell 4 on page 1 is level 16 + 4 + 1 = 21, and scene 3 opens its own game activity.
		level(menu, 1, 4).findViewById(R.id.ibItem).performClick();
		assertEquals(21, app().level);
		assertEquals(GameActivityScene3.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sceneFiveOpensUpToItsUnlockedLevel() {
		// Scene 5 unlocks through setScene5Level, not scores. With 2 unlocked, level 2 on the
		// fourth card opens GameActivityScene5, and level 3 opens nothing.
		app().setScene5Level(2);
		MenuActivity menu = tapLevel(3, 2);
		assertEquals(GameActivityScene5.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(tapLevel(3, 3)).getNextStartedActivity());
	}
}
