/*
 * Tests the coin shop, whose rows are read by position: each row has a count label, then a get
 * button. The payment answer comes from cn.a.b.a.setPaid, and a.a passes that answer to the
 * callback. Each test sets it, and the @After method resets it. The tests check the labels, the
 * counters the items credit, the unpaid toast, and the item image the game shows on return.
 */
package com.jaldenor.superplumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends PlumberTest {

	@After
	public void unpaid() {
		// The paid flag is static, so without this reset it would carry into later tests.
		cn.a.b.a.setPaid(false);
	}

	static View row(GetCoinActivity shop, int item) {
		// A row is the item-th child of the content view's root layout, so this depends on the
		// shop's layout order.
		return ((ViewGroup) ((ViewGroup) shop.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(item);
	}

	/**
	 * Child 1 of a row is its get button.
	 */
	static void get(GetCoinActivity shop, int item) {
		((ViewGroup) row(shop, item)).getChildAt(1).performClick();
	}

	static String count(GetCoinActivity shop, int item) {
		// Child 0 is the label, whose text reads "name: count".
		return ((TextView) ((ViewGroup) row(shop, item)).getChildAt(0)).getText().toString();
	}

	@Test
	public void theShopFromTheMainMenuShowsTheSixItemsAndAnUnpaidAnswerCreditsNothing() {
		MainActivity main = startMainMenu();
		main.findViewById(R.id.main_bt_start).performClick();
		GetCoinActivity shop = follow(main, GetCoinActivity.class);
		String[] names = shop.getResources().getStringArray(R.array.shop_items);
		for (int item = 0; item < 6; item++) {
			// Each of the six items starts at 5.
			assertEquals(names[item] + ": 5", count(shop, item));
		}
		get(shop, 4);
		// Item 4's counter is getBoomCount: an unpaid answer leaves it at 5 and shows the
		// shop_unpaid toast.
		assertEquals(5, app().getBoomCount());
		assertEquals(shop.getString(R.string.shop_unpaid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fromAnEmptyItemAPaidAnswerCreditsFiveUpToTheLimitAndTheGameShowsIt() {
		// With pause time at 0, the game's first item is empty, and tapping it opens the shop.
		app().setPauseTime(0);
		GameActivity game = Scene12Test.openGame(0, 2);
		game.findViewById(R.id.reset_item1).performClick();
		GetCoinActivity shop = follow(game, GetCoinActivity.class);
		cn.a.b.a.setPaid(true);
		get(shop, 0);
		// A paid answer adds five, so 0 becomes 5.
		assertEquals(5, app().getPauseTime());
		assertTrue(count(shop, 0).endsWith(": 5"));
		shop.onBackPressed();
		assertTrue(shop.isFinishing());
		comeBack(game);
		// Back in the game, the item button shows img_daoju image 5, taken from the new count.
		assertEquals(game.getImageId("img_daoju", 5), shadowOf(game.item1View.getBackground()).getCreatedFromResId());

		app().setHelpTimes(98);
		get(shop, 1);
		// From 98, one paid get stops at 100 instead of 103, and a second get leaves it at 100.
		assertEquals("the limit holds", 100, app().getHelpTimes());
		get(shop, 1);
		assertEquals(100, app().getHelpTimes());
	}
}
