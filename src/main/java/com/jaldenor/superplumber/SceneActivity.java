/*
 * Builds a scene picker: seven pages are inflated from one page layout and added in order to a
 * SceneScrollLayout. Each page shows its scene's level as digit images, and some pages also show
 * star images; a row of seven indicator images sits below. The page shown at start comes from
 * PlumberApp.getPageScene(), and its hover mask is faded and hidden while the other pages stay
 * masked. Releasing a touch on one of the first six pages stores that page's scene number in
 * PlumberApp and replaces this activity with MenuActivity. The page-to-scene order (1, 2, 3, 5, 4,
 * 6) appears both in setupPage and in onTouch, and any exception during setup falls back to
 * MainActivity.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.InputStream;

/**
 * Implements OnTouchListener because it is attached to the transparent touch layer of every page,
 * so all page presses end up in onTouch.
 */
public class SceneActivity extends Activity implements View.OnTouchListener {

	// 界面布局
	private RelativeLayout firstPage;
	/**
	 * With firstPage, these hold the seven pages in the order they are added to scrollLayout, so
	 * the page at position i is also scrollLayout child i, as animateIndicator assumes.
	 */
	private RelativeLayout secondPage;
	private RelativeLayout thirdPage;
	private RelativeLayout fourthPage;
	private RelativeLayout fifthPage;
	private RelativeLayout sixthPage;
	private RelativeLayout seventhPage;
	/**
	 * Assigned only while the seventh page is set up, and that page's overlay is hidden there.
	 */
	private RelativeLayout overlayLayout;
	private SceneScrollLayout scrollLayout;
	private LinearLayout indicatorLayout;

	private int[] pageSizes;
	private PlumberApp app;
	/**
	 * Hover mask shown by the current press; it is set on ACTION_DOWN and cleared, after the mask
	 * is hidden, on release or cancel.
	 */
	private View pressedView = null;

	/**
	 * Static so that SceneScrollLayout can read it from its field initializers; it is 0 until the
	 * first onCreate assigns it.
	 */
	public static float density;
	/**
	 * Given to the scroll layout, which calls its onItemSelected with the page index each time
	 * snapToScreen moves to a page.
	 */
	private OnItemSelectedListener screenListener = new SceneSelectListener(this);

	/**
	 * Looks a drawable up by name at run time, e.g. ("img_bizhi", 7) gives the id of img_bizhi7;
	 * getIdentifier returns 0 when no such drawable exists.
	 */
	private int imageResId(String baseName, int resId) {
		return getResources().getIdentifier(String.format("%s%d", baseName, resId), "drawable", getPackageName());
	}

	/**
	 * Runs a mask animation on every page. The page at index page fades its hover mask from opaque
	 * to transparent over one second, and every other page gets an instant animation that ends at
	 * full alpha. Assumes scrollLayout holds at least seven children, each with a
	 * scene_page_hover_mask view.
	 */
	final void animateIndicator(int page) {

		for (int i = 0; i < 7; i++) {
			if (i == page) {
				AlphaAnimation anim = new AlphaAnimation(1, 0);
				anim.setDuration(1000);
				scrollLayout.getChildAt(i).findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				scrollLayout.getChildAt(i).findViewById(R.id.scene_page_hover_mask).startAnimation(anim);
			} else {
				AlphaAnimation anim = new AlphaAnimation(0, 1);
				anim.setDuration(0);
				scrollLayout.getChildAt(i).findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				scrollLayout.getChildAt(i).findViewById(R.id.scene_page_hover_mask).startAnimation(anim);
			}
		}
	}

	/**
	 * Draws a scene's level as up to three digit images, most significant digit first: firstNumber
	 * always holds the leading digit and unused trailing views are set GONE. The level comes from
	 * PlumberApp.getSceneToLevel, and each digit image is the drawable img_bizhi followed by the
	 * digit.
	 */
	private void setLevelDigits(ImageView firstNumber, ImageView secondNumber, ImageView thirdNumber,
			int sceneIndex) {
		int level = app.getSceneToLevel(sceneIndex);
		if (level < 10) {
			firstNumber.setBackgroundResource(imageResId("img_bizhi", level));
			firstNumber.setVisibility(View.VISIBLE);
			secondNumber.setVisibility(View.GONE);
			thirdNumber.setVisibility(View.GONE);
		} else if (level < 100) {
			// Example: level 47 gives tens 4 and ones 7, so the first view shows img_bizhi4 and
			// the second shows img_bizhi7.
			int tens = level / 10;
			int ones = level % 10;
			firstNumber.setBackgroundResource(imageResId("img_bizhi", tens));
			secondNumber.setBackgroundResource(imageResId("img_bizhi", ones));
			firstNumber.setVisibility(View.VISIBLE);
			secondNumber.setVisibility(View.VISIBLE);
			thirdNumber.setVisibility(View.GONE);
		} else {
			// Example: level 305 gives 3, then 30 % 10 = 0, then 5 % 10 = 5; a level of 1000 or
			// more makes hundreds 10 or more, which names img_bizhi10 and beyond.
			int hundreds = level / 100;
			int tens = (level / 10) % 10;
			int ones = (level % 100) % 10;
			firstNumber.setBackgroundResource(imageResId("img_bizhi", hundreds));
			secondNumber.setBackgroundResource(imageResId("img_bizhi", tens));
			thirdNumber.setBackgroundResource(imageResId("img_bizhi", ones));
			firstNumber.setVisibility(View.VISIBLE);
			secondNumber.setVisibility(View.VISIBLE);
			thirdNumber.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills one inflated page with digits for the scene the page stands for, and sets star images
	 * for pages 0, 2 and 4; on other pages the stars keep what the scene_page layout gives them.
	 * Must run after app is set, since setLevelDigits reads levels from it.
	 */
	private void setupPage(RelativeLayout page, int pageId) {
		ImageView firstNumber = (ImageView) page.findViewById(R.id.number_hundreds);
		ImageView secondNumber = (ImageView) page.findViewById(R.id.number_tens);
		ImageView thirdNumber = (ImageView) page.findViewById(R.id.number_units);
		ImageView firstStar = (ImageView) page.findViewById(R.id.star1);
		ImageView secondStar = (ImageView) page.findViewById(R.id.star2);
		ImageView thirdStar = (ImageView) page.findViewById(R.id.star3);

		// Page index to scene number: page 0 is scene 1, 1 is 2, 2 is 3, 3 is 5, 4 is 4 and 5 is
		// 6. onTouch sends the same numbers to PlumberApp.setScene, so change both together; page
		// 6 gets no digits set here.
		switch (pageId) {
			case 0:
				setLevelDigits(firstNumber, secondNumber, thirdNumber, 1);
			break;
			case 1:
				setLevelDigits(firstNumber, secondNumber, thirdNumber, 2);
			break;
			case 2:
				setLevelDigits(firstNumber, secondNumber, thirdNumber, 3);
				System.out.println("-------level-----" + app.getSceneToLevel(3));
			break;
			case 3:
				setLevelDigits(firstNumber, secondNumber, thirdNumber, 5);
			break;
			case 4:
				setLevelDigits(firstNumber, secondNumber, thirdNumber, 4);
			break;
			case 5:
				setLevelDigits(firstNumber, secondNumber, thirdNumber, 6);
			break;
			case 6:
				// The seventh page only hides its overlay_layout, and its digit views keep their
				// layout defaults.
				overlayLayout = (RelativeLayout) page.findViewById(R.id.overlay_layout);
				overlayLayout.setVisibility(View.GONE);
			break;
		}

		// Pages 2 and 4 show only two stars, and the third star view is removed with GONE.
		if (pageId == 0) {
			firstStar.setBackgroundResource(R.drawable.small_star);
			secondStar.setBackgroundResource(R.drawable.small_star_not);
			thirdStar.setBackgroundResource(R.drawable.small_star_half);
		} else if (pageId == 2) {
			firstStar.setBackgroundResource(R.drawable.small_star_half2);
			secondStar.setBackgroundResource(R.drawable.small_star_half3);
			thirdStar.setVisibility(View.GONE);
		} else if (pageId == 4) {
			firstStar.setBackgroundResource(R.drawable.small_star_not);
			secondStar.setBackgroundResource(R.drawable.small_star_half4);
			thirdStar.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the hover mask of page whichPage with INVISIBLE, so it keeps its space, and shows the
	 * masks of the other six; a value outside 0 to 6 changes nothing.
	 */
	final void showSelectedMark(int whichPage) {
		switch (whichPage) {
			case 0:
				firstPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.INVISIBLE);
				secondPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				thirdPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				this.fourthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				fifthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				sixthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				seventhPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
			break;
			case 1:
				firstPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				secondPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.INVISIBLE);
				thirdPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				this.fourthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				fifthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				sixthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				seventhPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
			break;
			case 2:
				firstPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				secondPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				thirdPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.INVISIBLE);
				this.fourthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				fifthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				sixthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				seventhPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
			break;
			case 3:
				firstPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				secondPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				thirdPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				this.fourthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.INVISIBLE);
				fifthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				sixthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				seventhPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
			break;
			case 4:
				firstPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				secondPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				thirdPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				this.fourthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				fifthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.INVISIBLE);
				sixthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				seventhPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
			break;
			case 5:
				firstPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				secondPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				thirdPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				this.fourthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				fifthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				sixthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.INVISIBLE);
				seventhPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
			break;
			case 6:
				firstPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				secondPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				thirdPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				this.fourthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				fifthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				sixthPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.VISIBLE);
				seventhPage.findViewById(R.id.scene_page_hover_mask).setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before setupPage runs, which reads levels through it.
		app = (PlumberApp) getApplication();
		pageSizes = new int[] { 160, 112, 32, 112, 64, 112 };
		try {
			// Window features must be requested before setContentView, so these calls come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.scene_layout);

			// Screen density, used by SceneScrollLayout to size the pages.
			density = app.getResources().getDisplayMetrics().density;

			// The layout is inflated a second time after density is set. SceneScrollLayout reads
			// SceneActivity.density in its field initializers, so only a layout inflated after the
			// assignment gets page sizes scaled by the real density; on the first launch the
			// earlier inflation saw 0.
			setContentView(R.layout.scene_layout);

			// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving the memory of
			// the background bitmap; the purgeable options let the system reclaim the decoded
			// pixels.
			BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
			bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			bmpOptions.inPurgeable = true;
			bmpOptions.inInputShareable = true;
			InputStream bgStream = getResources().openRawResource(R.drawable.scene_background);
			Bitmap b = BitmapFactory.decodeStream(bgStream, null,
					bmpOptions);
			bgStream.close();
			BitmapDrawable background = new BitmapDrawable(b);
			findViewById(R.id.scene_layout).setBackgroundDrawable(background);

			indicatorLayout = (LinearLayout) findViewById(R.id.level_indicator);

			// The listener is set before setCurScreen below, so any snap that call triggers is
			// reported.
			scrollLayout = (SceneScrollLayout) findViewById(R.id.ScrollLayoutTest);
			scrollLayout.setOnItemSelectedListener(screenListener);

			// Each page is inflated without a parent and gets its layout params from scrollLayout
			// on addView. The order of the seven addView calls fixes each page's index for paging,
			// animateIndicator and showSelectedMark.
			firstPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.scene_page, null);
			firstPage.findViewById(R.id.scene_background).setBackgroundResource(R.drawable.scene_background3);
			firstPage.findViewById(R.id.scene_overlay).setBackgroundResource(R.drawable.scene_overlay4);
			setupPage(firstPage, 0);
			scrollLayout.addView(firstPage);
			// Color.alpha(0) is the alpha of color 0, which is 0, so the touch layer gets a fully
			// transparent background and the page shows through it.
			firstPage.findViewById(R.id.scene_page_touch).setBackgroundColor(Color.alpha(0));
			firstPage.findViewById(R.id.scene_page_touch).setOnTouchListener(this);

			secondPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.scene_page, null);
			secondPage.findViewById(R.id.scene_background).setBackgroundResource(R.drawable.scene_background4);
			secondPage.findViewById(R.id.scene_overlay).setBackgroundResource(R.drawable.scene_overlay5);
			setupPage(secondPage, 1);
			scrollLayout.addView(secondPage);
			secondPage.findViewById(R.id.scene_page_touch).setBackgroundColor(Color.alpha(0));
			secondPage.findViewById(R.id.scene_page_touch).setOnTouchListener(this);

			thirdPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.scene_page, null);
			thirdPage.findViewById(R.id.scene_background).setBackgroundResource(R.drawable.scene_background5);
			thirdPage.findViewById(R.id.scene_overlay).setBackgroundResource(R.drawable.scene_overlay6);
			setupPage(thirdPage, 2);
			scrollLayout.addView(thirdPage);
			thirdPage.findViewById(R.id.scene_page_touch).setBackgroundColor(Color.alpha(0));
			thirdPage.findViewById(R.id.scene_page_touch).setOnTouchListener(this);

			this.fourthPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.scene_page, null);
			this.fourthPage.findViewById(R.id.scene_background).setBackgroundResource(R.drawable.scene_background6);
			this.fourthPage.findViewById(R.id.scene_overlay).setBackgroundResource(R.drawable.scene_overlay7);
			setupPage(this.fourthPage, 3);
			scrollLayout.addView(this.fourthPage);
			this.fourthPage.findViewById(R.id.scene_page_touch).setBackgroundColor(Color.alpha(0));
			this.fourthPage.findViewById(R.id.scene_page_touch).setOnTouchListener(this);

			fifthPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.scene_page, null);
			fifthPage.findViewById(R.id.scene_background).setBackgroundResource(R.drawable.scene_background7);
			fifthPage.findViewById(R.id.scene_overlay).setBackgroundResource(R.drawable.scene_overlay8);
			setupPage(fifthPage, 4);
			scrollLayout.addView(fifthPage);
			fifthPage.findViewById(R.id.scene_page_touch).setBackgroundColor(Color.alpha(0));
			fifthPage.findViewById(R.id.scene_page_touch).setOnTouchListener(this);

			sixthPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.scene_page, null);
			sixthPage.findViewById(R.id.scene_background).setBackgroundResource(R.drawable.scene_background8);
			sixthPage.findViewById(R.id.scene_overlay).setBackgroundResource(R.drawable.scene_overlay9);
			setupPage(sixthPage, 5);
			scrollLayout.addView(sixthPage);
			sixthPage.findViewById(R.id.scene_page_touch).setBackgroundColor(Color.alpha(0));
			sixthPage.findViewById(R.id.scene_page_touch).setOnTouchListener(this);

			seventhPage = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.scene_page, null);
			seventhPage.findViewById(R.id.scene_background).setBackgroundResource(R.drawable.scene_background9);
			seventhPage.findViewById(R.id.scene_overlay).setBackgroundResource(R.drawable.scene_overlay10);
			setupPage(seventhPage, 6);
			scrollLayout.addView(seventhPage);
			seventhPage.findViewById(R.id.scene_page_touch).setBackgroundColor(Color.alpha(0));
			seventhPage.findViewById(R.id.scene_page_touch).setOnTouchListener(this);

			// One indicator image per page, with the page index as its view id.
			for (int i = 0; i < 7; i++) {
				// Each indicator's view id is its page index from 0 to 6, which is how
				// findViewById(curScreen) below finds the one to highlight.
				ImageView levelIndicator = new ImageView(this);
				levelIndicator.setImageResource(R.drawable.full_level_background);
				levelIndicator.setId(i);
				levelIndicator.setPadding(12, 3, 3, 0);
				indicatorLayout.addView(levelIndicator);
			}

			// Set the default page.
			curScreen = app.getPageScene();
			// setCurScreen stores the page before snapping. No layout has happened yet, so
			// getWidth() is 0 and snapToScreen sees no difference and returns without scrolling or
			// calling the listener; the page is reached later by the scrollTo in
			// SceneScrollLayout.onMeasure.
			scrollLayout.setCurScreen(curScreen);
			((ImageView) findViewById(curScreen)).setImageResource(R.drawable.half_level_indicator);

			// Reached only if an indicator with id curScreen was found above; otherwise
			// setImageResource on the null lookup throws and the catch below takes over.
			animateIndicator(curScreen);
			showSelectedMark(curScreen);

		} catch (Exception e) {
			// If the scene can't be built, fall back to the main screen.
			startActivity(new Intent(SceneActivity.this, MainActivity.class));
			// Any exception while building the scene opens MainActivity and finishes this one, so
			// the half-built screen is not left on the back stack.
			finish();
		}
	}

	/**
	 * Shows the press mask of a page and opens the menu of the touched scene.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// v is a page's touch layer and its parent is the page, so the hover mask is looked up
		// inside the pressed page.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View view = (View) v.getParent();
			view = view.findViewById(R.id.scene_page_hover_mask);
			if (view != null) {
				pressedView = view;
				pressedView.setVisibility(View.VISIBLE);
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// Cancel also arrives when SceneScrollLayout intercepts a horizontal drag, so starting
			// a swipe removes the press mask; GONE is used here, unlike the INVISIBLE of
			// showSelectedMark.
			if (pressedView != null) {
				pressedView.setVisibility(View.GONE);
				pressedView = null;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pressedView != null) {
				pressedView.setVisibility(View.GONE);
				pressedView = null;
			}
			// Only the first six pages start a scene. The view is matched by identity against each
			// page's touch layer, and the scene numbers follow setupPage's order, so the fourth
			// page is scene 5 and the fifth page is scene 4.
			if (v == firstPage.findViewById(R.id.scene_page_touch)) {
				app.setScene(1);
				startActivity(new Intent(SceneActivity.this, MenuActivity.class));
				finish();
			} else if (v == secondPage.findViewById(R.id.scene_page_touch)) {
				app.setScene(2);
				startActivity(new Intent(SceneActivity.this, MenuActivity.class));
				finish();
			} else if (v == thirdPage.findViewById(R.id.scene_page_touch)) {
				app.setScene(3);
				startActivity(new Intent(SceneActivity.this, MenuActivity.class));
				finish();
			} else if (v == this.fourthPage.findViewById(R.id.scene_page_touch)) {
				app.setScene(5);
				startActivity(new Intent(SceneActivity.this, MenuActivity.class));
				finish();
			} else if (v == fifthPage.findViewById(R.id.scene_page_touch)) {
				app.setScene(4);
				startActivity(new Intent(SceneActivity.this, MenuActivity.class));
				finish();
			} else if (v == sixthPage.findViewById(R.id.scene_page_touch)) {
				app.setScene(6);
				startActivity(new Intent(SceneActivity.this, MenuActivity.class));
				finish();
			}
		}
		// Returning false leaves the event unconsumed, so it still reaches the touch layer's own
		// onTouchEvent.
		return false;
	}

	/**
	 * Page index shown at start, taken from PlumberApp.getPageScene() in onCreate; paging does not
	 * change it in this class.
	 */
	int curScreen;
}
