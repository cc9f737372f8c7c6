/*
 * Shows the end-of-level result screen, choosing a win or lose layout from the intent's "bWin"
 * flag and reading the score from "iScore". On a win it spells the score with per-digit drawables,
 * sets the result image to a pressed-in state, and posts delayed messages to the handler so stars
 * can appear one at a time. Both layouts host the shared banner from MainActivity and send their
 * button clicks to one listener, and every third result screen also loads an interstitial ad.
 * Window focus changes are mirrored into a flag.
 */
package com.jaldenor.superplumber;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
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
import com.jaldenor.superplumber.bitmap.SoundManager;

public class DialogResultScene5 extends Activity {
	private boolean won; // win or lose
	private int score; // the score passed in the intent
	private ImageView resultImage;
	Dialog dialog;
	RelativeLayout adContainer;
	InterstitialAd interstitialAd;
	private ImageView thousandsView;
	private ImageView hundredsView;
	private ImageView tensView;
	private ImageView unitsView;
	ImageView star1;
	ImageView star2;
	ImageView star3;
	boolean star1Shown;
	boolean star2Shown;
	boolean star3Shown;
	boolean windowFocused;
	/**
	 * Starts at one star; on a win with a positive score, onCreate and scheduleStars overwrite it
	 * with 1, 2 or 3, and otherwise it keeps this default.
	 */
	int starCount = DEF_STAR_COUNT;

	// default star count
	private static final int DEF_STAR_COUNT = 1;
	// receive a message after a certain amount of time, indicating that is time to show the next star
	public Handler handler = new ResultHandler(this);
	/**
	 * One listener instance is attached to the replay, home and resume buttons.
	 */
	View.OnClickListener buttonClickListener = new ResultButtonListener(this);

	/**
	 * Builds a drawable name by appending the number to the prefix, so ("img_bizhi", 7) looks up
	 * "img_bizhi7" by name at run time; Resources.getIdentifier returns 0 when no resource has
	 * that name.
	 */
	private int getImageResourceId(String imgName, int num) {
		Resources resource = getResources();
		String pngName = String.format("%s%d", imgName, num);
		int rid = resource.getIdentifier(pngName, "drawable", getPackageName());
		return rid;
	}

	/**
	 * Fills the digit views from the left, leading digit first, and hides the unused trailing
	 * views so shorter scores leave no gaps. For 427 the thousands view shows 4, hundreds shows 2,
	 * tens shows 7 and units is gone; for 1750 all four views show 1, 7, 5 and 0.
	 */
	private void showScore(int score) {
		if (score >= 1000) {
			int thousands = score / 1000;
			int hundreds = (score % 1000) / 100;
			int tens = (score % 100) / 10;
			int units = score % 10;
			thousandsView.setBackgroundResource(getImageResourceId("img_bizhi",
					thousands));
			hundredsView.setBackgroundResource(getImageResourceId("img_bizhi",
					hundreds));
			tensView.setBackgroundResource(getImageResourceId("img_bizhi", tens));
			unitsView
					.setBackgroundResource(getImageResourceId("img_bizhi", units));
		} else if (score >= 100) {
			int hundreds = score / 100;
			int tens = (score % 100) / 10;
			int units = score % 10;
			thousandsView.setBackgroundResource(getImageResourceId("img_bizhi",
					hundreds));
			hundredsView.setBackgroundResource(getImageResourceId("img_bizhi",
					tens));
			tensView.setBackgroundResource(getImageResourceId("img_bizhi", units));
			unitsView.setVisibility(View.GONE);
		} else if (score >= 10) {
			int tens = score / 10;
			int units = score % 10;
			thousandsView.setBackgroundResource(getImageResourceId("img_bizhi",
					tens));
			hundredsView.setBackgroundResource(getImageResourceId("img_bizhi",
					units));
			tensView.setVisibility(View.GONE);
			unitsView.setVisibility(View.GONE);
		} else {
			thousandsView.setBackgroundResource(getImageResourceId("img_bizhi",
					score));
			hundredsView.setVisibility(View.GONE);
			tensView.setVisibility(View.GONE);
			unitsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts messages with what values 1 up to the star count, so for i = 1 the delay is 1*500+100
	 * = 600 ms, then 1100 and 1600 ms. A score of 2000 falls in the 1750 to 3499 range and posts
	 * two messages; a score of zero or less posts none, so no star appears.
	 */
	private void scheduleStars() {
		// one delayed message per star, 500 ms apart
		if (score < 3500 && score >= 1750) {
			starCount = 2;
			for (int i = 1; i <= 2; i++) {
				handler.sendEmptyMessageDelayed(i, (i) * 500 + 100);
			}
		} else if (score >= 3500) {
			starCount = 3;
			for (int i = 1; i <= 3; i++) {
				handler.sendEmptyMessageDelayed(i, (i) * 500 + 100);
			}
		} else if (score > 0 && score < 1750) {
			starCount = 1;
			handler.sendEmptyMessageDelayed(1, 600);
		}
	}

	/**
	 * A zero duration with fill-after snaps the result image straight to 90% size and 80% opacity
	 * around its center, which is the state animateRelease starts from.
	 */
	private void animatePress() {

		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0.8f);

		ScaleAnimation scaleAnim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(alphaAnim);
		animSet.setDuration(0);
		animSet.setFillAfter(true);
		resultImage.startAnimation(animSet);
	}

	/**
	 * Undoes animatePress over 300 ms, scaling from 0.9 back to full size and fading from 0.8 to
	 * full opacity; fill-after keeps that final state.
	 */
	final void animateRelease() {

		ScaleAnimation scaleAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AlphaAnimation alphaAnim = new AlphaAnimation(0.8f, 1.0f);

		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(alphaAnim);
		animSet.addAnimation(scaleAnim);
		animSet.setDuration(300);
		animSet.setFillAfter(true);
		resultImage.startAnimation(animSet);
	}

	/**
	 * The ad loads asynchronously, and the ResultAdListener set after loadAd receives its events.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new ResultAdListener(this));
	}

	/**
	 * onCreate increments PlumberApp.resultCount before calling this, so the result is true when
	 * the count is a multiple of 3, for example 3, 6 or 9.
	 */
	public boolean shouldShowAd() {
		boolean value = false;
		Log.e("qq", "showAd + " + PlumberApp.resultCount);
		if (PlumberApp.resultCount % 3 == 0) {
			value = true;
			Log.e("qq", "showAd + " + PlumberApp.resultCount);
		}
		return value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SoundManager.init(this);
		star1Shown = false;
		star2Shown = false;
		star3Shown = false;
		windowFocused = true;
		// The count goes up before shouldShowAd runs at the end of onCreate, so this screen's own
		// visit takes part in the every-third check.
		PlumberApp.resultCount++;
		won = getIntent().getBooleanExtra("bWin", false);
		// -1 is the fallback when no score extra is present, and it falls outside every star
		// range, so no star is scheduled.
		score = getIntent().getIntExtra("iScore", -1);
		if (won) {
			// When you won the game, show stars, calculate and display the final score
			setContentView(R.layout.dialog_mess_scene5);
			adContainer = (RelativeLayout) findViewById(R.id.ll_win_adContainer);
			// The banner is a single view shared through MainActivity, and an Android View can
			// have only one parent, so it must not still be attached to another container when it
			// is added here.
			adContainer.addView(MainActivity.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			MainActivity.adView.loadAd(adRequest);
			ImageButton replayBt = (ImageButton) findViewById(R.id.ib_rs_replay);
			replayBt.setOnClickListener(buttonClickListener);
			star1 = (ImageView) findViewById(R.id.iv_rs_winBackground_decor_one);
			star2 = (ImageView) findViewById(R.id.iv_rs_winBackground_decor_two);
			star3 = (ImageView) findViewById(R.id.iv_rs_winBackground_decor_three);
			thousandsView = (ImageView) findViewById(R.id.iv_rs_scoreView_thousands);
			hundredsView = (ImageView) findViewById(R.id.iv_rs_scoreView_hundreds);
			tensView = (ImageView) findViewById(R.id.iv_rs_scoreView_tens);
			unitsView = (ImageView) findViewById(R.id.iv_rs_scoreView_units);
			resultImage = (ImageView) findViewById(R.id.iv_rs_win_background);
			animatePress();
			showScore(score);
			// Uses the same thresholds that scheduleStars applies again when it sets starCount.
			if (score > 0 && score < 1750) {
				starCount = 1;
			} else if (score >= 1750 && score < 3500) {
				starCount = 2;
			} else if (score >= 3500) {
				starCount = 3;
			}
			scheduleStars();
		} else {
			// When you lose, only the ad banner and the buttons are shown
			setContentView(R.layout.dialog_losemess_scene5);
			// The lose layout reuses the win layout's container id, so the same lookup works in
			// both branches.
			adContainer = (RelativeLayout) findViewById(R.id.ll_win_adContainer);
			adContainer.addView(MainActivity.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			MainActivity.adView.loadAd(adRequest);
		}

		// The home and resume buttons exist in both layouts, so they are wired after the branch;
		// the replay button is looked up only in the win branch.
		ImageButton button1 = (ImageButton) findViewById(R.id.ib_rs_home);
		button1.setOnClickListener(buttonClickListener);
		ImageButton button3 = (ImageButton) findViewById(R.id.ib_rs_resume);
		button3.setOnClickListener(buttonClickListener);
		if (shouldShowAd()) {
			loadInterstitialAd();
		}

	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// windowFocused follows hasFocus here, and onCreate starts it at true.
		if (hasFocus) {
			windowFocused = true;
		} else {
			windowFocused = false;
		}

	}
}
