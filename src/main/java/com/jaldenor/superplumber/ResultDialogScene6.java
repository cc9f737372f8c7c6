/*
 * Shows the result dialog for GameActivityScene6, with the same flow as ResultDialog but gated by
 * the activity's bonusEnabled flag and scored from levelScore. With the flag set, the score
 * appears as digit images, a one-to-three star level is derived and onCreate posts tickRunnable,
 * after which ResultDialogScene6Handler reveals stars and ends with the release animation; without
 * it, a plain success layout is shown. Both embed the shared MainActivity.adView, removed again in
 * onDismiss.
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
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ResultDialogScene6 extends Dialog implements DialogInterface.OnDismissListener {

	private GameActivityScene6 game;
	ImageView star1;
	boolean star1Shown;
	private ImageView digit1;
	private ImageView digit2;
	private ImageView digit3;
	private ImageView digit4;

	ImageView star2;
	ImageView star3;

	private Context context;
	private ImageView animatedView;

	RelativeLayout adContainer;

	InterstitialAd interstitialAd;

	/**
	 * Cleared in onDismiss so the handler stops scheduling further reveal ticks.
	 */
	boolean active = true;
	/**
	 * Stars earned, 1 to 3; the handler plays the release animation once the star with this number
	 * is visible.
	 */
	int starLevel = 1;
	Handler handler = new ResultDialogScene6Handler(this);

	boolean star2Shown, star3Shown;
	int tickCount = 1;

	Runnable tickRunnable = new ResultDialogScene6Ticker(this);

	public ResultDialogScene6(Context context, int resId) {
		super(context, resId);
		// The context must be a GameActivityScene6, otherwise this cast throws ClassCastException;
		// it also handles the button clicks.
		game = (GameActivityScene6) context;
		this.context = context;
	}

	/**
	 * Builds a resource name such as img_bizhi4 and resolves it to an id, 0 if no drawable has
	 * that name.
	 */
	private int getDrawableId(String prefix, int number) {
		return context.getResources().getIdentifier(
				String.format("%s%d", prefix, number), "drawable",
				context.getPackageName());
	}

	/**
	 * One digit image per decimal digit, unused trailing slots hidden; e.g. 1750 shows 1,7,5,0 and
	 * 42 shows 4,2 with digit3 and digit4 gone.
	 */
	private void showScore(int score) {
		if (score >= 1000) {
			int s1 = score / 1000;
			int s2 = score % 1000 / 100;
			int s3 = score % 100 / 10;
			int s4 = score % 10;
			digit1.setBackgroundResource(getDrawableId("img_bizhi", s1));
			digit2.setBackgroundResource(getDrawableId("img_bizhi", s2));
			digit3.setBackgroundResource(getDrawableId("img_bizhi", s3));
			digit4.setBackgroundResource(getDrawableId("img_bizhi", s4));
		} else if (score >= 100) {
			int s1 = score / 100;
			int s2 = score % 100 / 10;
			int s3 = score % 10;
			digit1.setBackgroundResource(getDrawableId("img_bizhi", s1));
			digit2.setBackgroundResource(getDrawableId("img_bizhi", s2));
			digit3.setBackgroundResource(getDrawableId("img_bizhi", s3));
			digit4.setVisibility(View.GONE);
		} else if (score >= 10) {
			int s1 = score / 10;
			int s2 = score % 10;
			digit1.setBackgroundResource(getDrawableId("img_bizhi", s1));
			digit2.setBackgroundResource(getDrawableId("img_bizhi", s2));
			digit3.setVisibility(View.GONE);
			digit4.setVisibility(View.GONE);
		} else {
			digit1.setBackgroundResource(getDrawableId("img_bizhi", score));
			digit2.setVisibility(View.GONE);
			digit3.setVisibility(View.GONE);
			digit4.setVisibility(View.GONE);
		}
	}

	/**
	 * Zero duration plus fillAfter leaves the menu layer instantly at 90% scale around its centre
	 * and 80% opacity until the release animation.
	 */
	private void playPressAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f,
				0.9f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(0);
		animationSet.setFillAfter(true);
		animatedView.startAnimation(animationSet);
	}

	/**
	 * Brings the menu layer back to full size and opacity in 300 ms once the last earned star is
	 * shown.
	 */
	final void playReleaseAnimation() {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f,
				1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.8f, 1.0f);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration(300);
		animationSet.setFillAfter(true);
		animatedView.startAnimation(animationSet);
	}

	private void loadInterstitial() {
		interstitialAd = new InterstitialAd(game);
		interstitialAd.setAdUnitId("");
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		interstitialAd.setAdListener(new ResultDialogScene6AdListener(this));
	}

	/**
	 * onCreate increments the shared counter first, so this holds on counts 3, 6, 9 and so on;
	 * ResultDialog bumps the same counter.
	 */
	public boolean shouldShowAd() {
		Log.e("qq", "showAd + " + PlumberApp.resultCount);
		if (PlumberApp.resultCount % 3 == 0) {
			Log.e("qq", "showAd + " + PlumberApp.resultCount);
			return true;
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onDismiss runs to stop the reveal and detach the banner.
		this.setOnDismissListener(this);
		star1Shown = false;
		star2Shown = false;
		star3Shown = false;
		PlumberApp.resultCount++;
		
		if (game.bonusEnabled) {
			getWindow().setWindowAnimations(R.style.PopUpAnimation);
			setContentView(R.layout.classic_gameresult);

			((ImageButton) findViewById(R.id.result_mainmenu))
					.setOnClickListener(game);
			star1 = (ImageView) findViewById(R.id.result_star1);
			star2 = (ImageView) findViewById(R.id.result_star2);
			star3 = (ImageView) findViewById(R.id.result_star3);
			digit1 = (ImageView) findViewById(R.id.star_num1);
			digit2 = (ImageView) findViewById(R.id.star_num2);
			digit3 = (ImageView) findViewById(R.id.star_num3);
			digit4 = (ImageView) findViewById(R.id.star_num4);

			animatedView = (ImageView) findViewById(R.id.result_main_menu_layer);

			playPressAnimation();
			adContainer = (RelativeLayout) findViewById(R.id.adContainer);
			// The banner view is shared across screens and can have only one parent, so onDismiss
			// removes it here before any other container takes it.
			adContainer.addView(MainActivity.adView);
			Log.d("请求", "**************");

			MainActivity.adView.loadAd(new AdRequest.Builder().build());

			int score = game.levelScore;
			System.out.println("---iscore===" + score);
			
			showScore(score);

			// Scores 1 to 1749 earn one star, 1750 to 3499 two, 3500 or more three; zero or
			// negative keeps the default 1.
			if (score > 0 && score < 1750) {
				starLevel = 1;
			} else if (score >= 1750 && score < 3500) {
				starLevel = 2;
			} else if (score >= 3500) {
				starLevel = 3;
			}
			// Starts the reveal 300 ms from now; subsequent ticks are re-posted by the handler at
			// 700 ms intervals.
			handler.postDelayed(tickRunnable, 300);
		} else {
			setContentView(R.layout.scene1_game_succeed);

			adContainer = (RelativeLayout) findViewById(R.id.adContainer);
			adContainer.addView(MainActivity.adView);

			MainActivity.adView.loadAd(new AdRequest.Builder().build());
		}

		((ImageButton) findViewById(R.id.result_retry))
				.setOnClickListener(game);
		((ImageButton) findViewById(R.id.result_next)).setOnClickListener(game);

		if (shouldShowAd()) {
			loadInterstitial();
		}

	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		active = false;
		// Assigned in both layouts of onCreate, so null only when onCreate has not run.
		if (adContainer != null) {
			adContainer.removeView(MainActivity.adView);
		}
	}

}
