/*
 * End-of-level result dialog for GameActivityScene3, which must be the context passed in. onCreate
 * counts the result in PlumberApp.resultCount and then picks a layout by scene.gameState. State 1
 * shows the time score as digit images, sets starLevel and schedules tickRunnable after 300 ms;
 * any other state shows the plain layout. Both layouts host the static banner from MainActivity,
 * which onDismiss detaches again, and buttons send their clicks to the scene.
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

public class ResultDialogScene3 extends Dialog implements
		DialogInterface.OnDismissListener {
	private Context context;

	public ResultDialogScene3(Context context, int theme) {
		super(context, theme);
		// The cast throws ClassCastException for any context that is not a GameActivityScene3.
		this.scene = (GameActivityScene3) context;
		this.context = context;
	}

	/**
	 * The three shown flags are cleared in onCreate each time the dialog is built.
	 */
	boolean star1Shown;
	ImageView star1;
	ImageView star2;
	ImageView star3;
	/**
	 * Stars earned: 1 below 1750, 2 from 1750, 3 from 3500; a score of 0 or less keeps the default
	 * of 1.
	 */
	int starLevel = 1;

	private ImageView thousandsView;
	private ImageView hundredsView;
	private ImageView tensView;
	private ImageView onesView;
	/**
	 * Set false in onDismiss, so it reads true only until the dialog closes.
	 */
	boolean active = true;

	private ImageView animatedView;
	private GameActivityScene3 scene;

	RelativeLayout adContainer;

	int tickCount = 1;

	/**
	 * Constructs image resource name with index and returns corresponding resource ID
	 * 
	 * @param base image name prefix
	 * @param index numeric suffix
	 * @return resource ID or 0 if not found
	 */
	private int getImageResId(String base, int index) {
		// Looks up a drawable by name, e.g. base img_bizhi with index 7 gives img_bizhi7;
		// getIdentifier returns 0 when no such drawable exists.
		return context.getResources().getIdentifier(
				String.format("%s%d", base, index), "drawable",
				context.getPackageName());
	}

	/**
	 * Displays the time/score number using multiple digit images
	 * 
	 * @param value the numeric value to display
	 */
	private void showNumber(int value) {
		// Digits fill the views from the left, so thousandsView always holds the leading digit and
		// unused trailing views are hidden. Example: 1234 sets 1,2,3,4, while 345 sets 3,4,5 and
		// hides onesView. Views hidden here are not made visible again by this method, and a
		// negative value falls into the last branch.
		if (value >= 1000) {
			int thousands = value / 1000;
			int hundreds = value % 1000 / 100;
			int tens = value % 100 / 10;
			int ones = value % 10;
			thousandsView.setBackgroundResource(getImageResId("img_bizhi",
					thousands));
			hundredsView.setBackgroundResource(getImageResId("img_bizhi",
					hundreds));
			tensView.setBackgroundResource(getImageResId("img_bizhi", tens));
			onesView.setBackgroundResource(getImageResId("img_bizhi", ones));
		} else if (value >= 100) {
			int hundreds = value / 100;
			int tens = value % 100 / 10;
			int ones = value % 10;
			thousandsView.setBackgroundResource(getImageResId("img_bizhi",
					hundreds));
			hundredsView.setBackgroundResource(getImageResId("img_bizhi", tens));
			tensView.setBackgroundResource(getImageResId("img_bizhi", ones));
			onesView.setVisibility(View.GONE);
		} else if (value >= 10) {
			int tens = value / 10;
			int ones = value % 10;
			thousandsView.setBackgroundResource(getImageResId("img_bizhi", tens));
			hundredsView.setBackgroundResource(getImageResId("img_bizhi", ones));
			tensView.setVisibility(View.GONE);
			onesView.setVisibility(View.GONE);
		} else {
			thousandsView
					.setBackgroundResource(getImageResId("img_bizhi", value));
			hundredsView.setVisibility(View.GONE);
			tensView.setVisibility(View.GONE);
			onesView.setVisibility(View.GONE);
		}
	}

	/**
	 * Zero duration with fill-after snaps the view straight to 90% size and 80% opacity around its
	 * centre; playGrowAnimation animates from that state back to full over 300 ms.
	 */
	private void playShrinkAnimation() {
		AlphaAnimation fadeAnim = new AlphaAnimation(1, 0.8F);
		ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.9F, 1, 0.9F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(scaleAnim);
		anim.addAnimation(fadeAnim);
		anim.setDuration(0L);
		anim.setFillAfter(true);
		animatedView.startAnimation(anim);
	}

	/**
	 * Grow animation for score display
	 */
	final void playGrowAnimation() {
		ScaleAnimation scaleAnim = new ScaleAnimation(0.9F, 1, 0.9F, 1, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		AlphaAnimation fadeAnim = new AlphaAnimation(0.8F, 1);
		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(fadeAnim);
		anim.addAnimation(scaleAnim);
		anim.setDuration(300L);
		anim.setFillAfter(true);
		animatedView.startAnimation(anim);
	}

	InterstitialAd interstitialAd;

	/**
	 * Builds a new interstitial bound to the scene activity and starts loading it. The listener,
	 * which receives this dialog, is attached after loadAd is called.
	 */
	private void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(scene);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new ResultDialogScene3AdListener(this));
	}

	boolean star2Shown;
	boolean star3Shown;

	/**
	 * Returns true only when resultCount is a multiple of 3, e.g. 3 and 6 give true and 4 and 5
	 * false. onCreate increments the count before calling this.
	 */
	public boolean shouldShowAd() {
		Log.e("qq", "showAd + " + PlumberApp.resultCount);
		boolean shouldShow = false;
		if (PlumberApp.resultCount % 3 == 0) {
			Log.e("qq", "showAd + " + PlumberApp.resultCount);
			shouldShow = true;
		}
		return shouldShow;
	}

	/**
	 * tickRunnable is posted on this handler 300 ms after the score layout is built.
	 */
	Handler handler = new ResultDialogScene3Handler(this);
	Runnable tickRunnable = new ResultDialogScene3Ticker(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setOnDismissListener(this);
		star1Shown = false;
		star2Shown = false;
		star3Shown = false;
		PlumberApp.resultCount++;
		// Scene3MessageHandler sets state 1 when a level is completed and 2 when time runs out.
		if (this.scene.gameState == 1) {
			getWindow().setWindowAnimations(R.style.result_animation);
			setContentView(R.layout.gameresult_dailog);
			adContainer = (RelativeLayout) findViewById(R.id.adcontainer);
			// The banner view is static and shared, so it is added here and removed in onDismiss.
			// Adding it while it still has another parent would throw IllegalStateException.
			adContainer.addView(MainActivity.adView);
			MainActivity.adView.loadAd(new AdRequest.Builder().build());
			((ImageButton) findViewById(R.id.go_next))
					.setOnClickListener(scene);
			star1 = (ImageView) findViewById(R.id.go_next_level01);
			star2 = (ImageView) findViewById(R.id.go_next_level02);
			star3 = (ImageView) findViewById(R.id.go_next_frame3);
			thousandsView = (ImageView) findViewById(R.id.timer_0);
			hundredsView = (ImageView) findViewById(R.id.timer_1);
			tensView = (ImageView) findViewById(R.id.timer_2);
			onesView = (ImageView) findViewById(R.id.timer_3);
			animatedView = (ImageView) findViewById(R.id.timer_score);
			// Puts the score view in its shrunken start state before the digits are drawn.
			playShrinkAnimation();
			int score = this.scene.timeScore;

			showNumber(score);
			if (score > 0 && score < 1750) {
				starLevel = 1;
			} else if (score >= 1750 && score < 3500) {
				starLevel = 2;
			} else if (score >= 3500) {
				starLevel = 3;
			}

			handler.postDelayed(tickRunnable, 300L);
		} else {
			setContentView(R.layout.passed_dailog);
			adContainer = (RelativeLayout) findViewById(R.id.adcontainer);
			adContainer.addView(MainActivity.adView);
			MainActivity.adView.loadAd(new AdRequest.Builder().build());
		}
		((ImageButton) findViewById(R.id.exit_gamed))
				.setOnClickListener(scene);
		((ImageButton) findViewById(R.id.new_game))
				.setOnClickListener(scene);
		// Checked after the increment above, so this result is already counted.
		if (shouldShowAd()) {
			loadInterstitialAd();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		active = false;
		// Guards the case where onCreate never set a container.
		if (adContainer != null) {
			adContainer.removeView(MainActivity.adView);
		}
	}
}
