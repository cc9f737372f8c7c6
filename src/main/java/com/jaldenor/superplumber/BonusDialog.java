/*
 * Builds the end-of-round dialog for a GameActivityXmas. When the activity's gameState is 1, it
 * shows the round score as up to four digit images, works out how many stars the score earns, and
 * schedules a StarTicker through a StarHandler 300 ms later. Any other state shows a start layout
 * instead. Both layouts take the shared MainActivity banner ad, which is added on create and
 * removed again on dismiss. A counter shared through PlumberApp decides when an interstitial is
 * loaded as well.
 */
package com.jaldenor.superplumber;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class BonusDialog extends Dialog implements
		DialogInterface.OnDismissListener {
	ImageView star1;
	ImageView star2;
	ImageView star3;
	int starsNeeded = 1;
	boolean active = true;
	boolean star1Shown;
	boolean star2Shown;
	boolean star3Shown;

	private ImageView digit2;
	private ImageView digit1;
	private ImageView digit4;
	private ImageView digit3;
	private ImageView highlightView;
	private GameActivityXmas activity;
	private Context context;

	/**
	 * The context must be a GameActivityXmas or the cast throws ClassCastException; that activity
	 * supplies the game state, the score and the click listener for the buttons.
	 */
	public BonusDialog(Context context, int theme) {
		super(context, theme);
		this.activity = (GameActivityXmas) context;
		this.context = context;
	}

	/**
	 * Builds a drawable name by appending the index to the prefix, so ("img_bizhi", 7) looks up
	 * img_bizhi7; getIdentifier returns 0 when no drawable has that name.
	 */
	private int getDigitId(String field, int index) {
		String fieldName = String.format("%s%d", field, index);
		return context.getResources().getIdentifier(fieldName, "drawable",
				context.getPackageName());
	}

	/**
	 * Puts the leading digit in digit1 and fills rightward, hiding the views not needed. For 2047:
	 * thousands 2, remainder 47, hundreds 0, tens 4, ones 7, shown as 2 0 4 7. For 305, digit4 is
	 * hidden and 3 0 5 fills the first three.
	 */
	private void showScore(int score) {
		if (score >= 1000) {
			int thousands = score / 1000;
			score -= thousands * 1000;
			int hundreds = score / 100;
			score -= hundreds * 100;
			int tens = score / 10;
			int ones = score % 10;

			digit1.setBackgroundResource(getDigitId("img_bizhi", thousands));
			digit2.setBackgroundResource(getDigitId("img_bizhi", hundreds));
			digit3.setBackgroundResource(getDigitId("img_bizhi", tens));
			digit4
					.setBackgroundResource(getDigitId("img_bizhi", ones));
		} else if (score >= 100) {
			int hundreds = score / 100;
			score -= hundreds * 100;
			int tens = score / 10;
			int ones = score % 10;

			digit1.setBackgroundResource(getDigitId("img_bizhi", hundreds));
			digit2.setBackgroundResource(getDigitId("img_bizhi", tens));
			digit3.setBackgroundResource(getDigitId("img_bizhi", ones));
			digit4.setVisibility(View.GONE);
		} else if (score >= 10) {
			int tens = score / 10;
			int ones = score % 10;

			digit1.setBackgroundResource(getDigitId("img_bizhi", tens));
			digit2.setBackgroundResource(getDigitId("img_bizhi", ones));
			digit3.setVisibility(View.GONE);
			digit4.setVisibility(View.GONE);
		} else {
			digit1.setBackgroundResource(getDigitId("img_bizhi", score));
			digit2.setVisibility(View.GONE);
			digit3.setVisibility(View.GONE);
			digit4.setVisibility(View.GONE);
		}
	}

	/**
	 * Zero duration with fill-after snaps the highlight straight to 90% size and 80% opacity
	 * around its centre; playPopAnimation starts from exactly these values, so the two together
	 * give a 300 ms grow-and-brighten.
	 */
	private void playIdleAnimation() {
		AlphaAnimation fade = new AlphaAnimation(1f, 0.8f);
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scale);
		set.addAnimation(fade);
		set.setDuration(0);
		set.setFillAfter(true);
		highlightView.startAnimation(set);
	}

	/**
	 * Returns the highlight to full size and opacity over 300 ms; nothing in this class calls it.
	 */
	final void playPopAnimation() {
		ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AlphaAnimation fade = new AlphaAnimation(0.8f, 1.0f);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(fade);
		set.addAnimation(scale);
		set.setDuration(300);
		set.setFillAfter(true);
		highlightView.startAnimation(set);
	}
	int tick = 1;

	/**
	 * Both are built with this dialog during field initialisation, before the constructor body
	 * runs.
	 */
	Runnable ticker = new StarTicker(this);
	Handler handler = new StarHandler(this);
	RelativeLayout adContainer;
	InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnDismissListener(this);

		star1Shown = false;
		star2Shown = false;
		star3Shown = false;
		// Counted on every creation, before shouldShowAd reads it, so the third, sixth and later
		// multiples of three load an interstitial.
		PlumberApp.resultCount++;
		if (activity.gameState == 1) {
			setContentView(R.layout.dialog_bonus);

			adContainer = (RelativeLayout) findViewById(R.id.ad);
			// The banner is a single shared view, and Android refuses to add a view that already
			// has a parent, which is why onDismiss removes it again.
			adContainer.addView(MainActivity.adView);
			Log.d("请求", "**************");
			MainActivity.adView.loadAd(new AdRequest.Builder().build());
			ImageButton done = (ImageButton) findViewById(R.id.qu_chaoguo);
			done.setOnClickListener(activity);

			star1 = (ImageView) findViewById(R.id.img_no1);
			star2 = (ImageView) findViewById(R.id.img_no2);
			star3 = (ImageView) findViewById(R.id.img_no3);
			digit1 = (ImageView) findViewById(R.id.img_min1);
			digit2 = (ImageView) findViewById(R.id.img_min2);
			digit3 = (ImageView) findViewById(R.id.img_min3);
			digit4 = (ImageView) findViewById(R.id.img_min4);
			highlightView = (ImageView) findViewById(R.id.result_main_menu_layer);

			playIdleAnimation();

			int score = activity.score;
			showScore(score);

			// One star for 1 to 1749, two for 1750 to 3499, three for 3500 and up; a score of 0 or
			// less leaves the default of 1. GameHandler uses the same bounds when saving level
			// stars.
			if (score > 0 && score < 1750) {
				starsNeeded = 1;
			} else if (score >= 1750 && score < 3500) {
				starsNeeded = 2;
			} else if (score >= 3500) {
				starsNeeded = 3;
			}
			// Starts the star sequence 300 ms after the layout is set.
			handler.postDelayed(ticker, 300);
		} else {
			setContentView(R.layout.dialog_bonus_start);
			adContainer = (RelativeLayout) findViewById(R.id.ad);
			adContainer.addView(MainActivity.adView);
			MainActivity.adView.loadAd(new AdRequest.Builder().build());
		}
		// Both layouts must contain these two buttons; the activity handles their clicks.
		ImageButton done = (ImageButton) findViewById(R.id.qu_fanhui);
		done.setOnClickListener(activity);
		ImageButton done2 = (ImageButton) findViewById(R.id.fenxiang);
		done2.setOnClickListener(activity);

		if (shouldShowAd()) {
			loadInterstitialAd();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clears the flag and detaches the shared banner so it can be added to the next dialog;
		// adContainer stays null if onCreate never ran.
		active = false;
		if (adContainer != null) {
			adContainer.removeView(MainActivity.adView);
		}
	}

	/**
	 * True for every third result: with resultCount at 3, 6 or 9 the remainder is 0.
	 */
	public boolean shouldShowAd() {

		Log.e("qq", "showAd + " + PlumberApp.resultCount);
		if (PlumberApp.resultCount % 3 == 0) {
			Log.e("qq", "showAd + " + PlumberApp.resultCount);
			return true;
		}

		return false;
	}

	/**
	 * A new interstitial is created and requested on each call, and its listener, attached after
	 * the request starts, holds a reference to this dialog.
	 */
	private void loadInterstitialAd() {
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(new InterstitialListener(this));
	}
}
