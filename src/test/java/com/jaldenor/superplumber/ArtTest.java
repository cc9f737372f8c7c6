/*
 * Renders views into bitmaps with native graphics and checks their pixels. It covers a pipe tile's
 * drawn direction before and after a tap and the sound button's look after a switch. It also walks
 * the view trees of the menu, each game scene and the result dialog to check that every visible
 * button shows text or an image.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// The stand-in art as the screen draws it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtTest extends PlumberTest {

	/**
	 * Draws at the view's laid-out size; createBitmap throws for a zero width or height, so the
	 * view must already be laid out.
	 */
	static Bitmap drawn(View view) {
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}

	/** The buttons on the screen that show neither a word nor an image of one. */
	static List<String> wordless(View view, List<String> found) {
		// An ImageButton counts when it has no drawable. A Button counts when its text is empty
		// and its background has no intrinsic width, as with a plain colour that reports -1.
		if (view.isShown() && (view instanceof ImageButton ? ((ImageButton) view).getDrawable() == null
				: view instanceof Button && ((Button) view).getText().length() == 0 && view.getBackground().getIntrinsicWidth() <= 0)) {
			// Reports the button by its resource entry name, so each reported button needs an id
			// resource.
			found.add(view.getResources().getResourceEntryName(view.getId()));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			wordless(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	static void everyButtonShowsAWord(Activity screen) {
		// The class name becomes the failure message, so a failure tells which screen it came
		// from.
		assertEquals(screen.getClass().getSimpleName(), new ArrayList<>(), wordless(screen.getWindow().getDecorView(), new ArrayList<>()));
	}

	@Test
	public void aPipeShowsItsWayAndATapTurnsIt() {
		GameActivity game = Scene12Test.openGame(0, 2);
		Scene12Test.turnTo(game, 0, 11);
		Bitmap upright = drawn(game.gridView.getChildAt(0));
		// (middle, 1) samples the top edge's centre and (1, middle) samples the left edge's
		// centre. An upright pipe paints the first and leaves the second transparent, and a turned
		// pipe does the opposite.
		int middle = upright.getWidth() / 2;
		assertTrue("from top to bottom", Color.alpha(upright.getPixel(middle, 1)) > 0 && Color.alpha(upright.getPixel(1, middle)) == 0);
		Scene12Test.tapTile(game, 0);
		Bitmap across = drawn(game.gridView.getChildAt(0));
		assertTrue("from side to side", Color.alpha(across.getPixel(1, middle)) > 0 && Color.alpha(across.getPixel(middle, 1)) == 0);
	}

	@Test
	public void theSoundSwitchLooksOnOrOff() {
		MainActivity main = startMainMenu();
		View sound = main.findViewById(R.id.main_bt_sound);
		// Samples a pixel near the top centre, before and after the switch.
		int on = drawn(sound).getPixel(sound.getWidth() / 2, 2);
		sound.performClick();
		assertNotEquals(on, drawn(sound).getPixel(sound.getWidth() / 2, 2));
	}

	@Test
	public void everyButtonOfTheMenuGamesAndResultSaysWhatItDoes() {
		MainActivity main = startMainMenu();
		main.findViewById(R.id.main_overlay_button_continue).performClick();
		everyButtonShowsAWord(main);
		everyButtonShowsAWord(Scene12Test.openGame(0, 2));
		everyButtonShowsAWord(Scene3Test.openGame(1));
		everyButtonShowsAWord(Scene4Test.openGame(1));
		everyButtonShowsAWord(Scene5Test.openGame(2));
		everyButtonShowsAWord(Scene6Test.openGame(2));
		// The result dialog has its own window, so its decor view is walked separately.
		assertEquals(new ArrayList<>(), wordless(Scene12Test.winTutorial().getWindow().getDecorView(), new ArrayList<>()));
	}
}
