/*
 * After the splash flight ends, this shows the moves counter as used/max, for example "4/20", and
 * passes the splash to the tile's showSplash.
 */
package com.jaldenor.superplumber.tile;

import android.view.animation.Animation;

class ScoreListener implements Animation.AnimationListener {
	private final HitAnimationListener owner;
	private final android.widget.ImageView splashImage;

	ScoreListener(HitAnimationListener owner) {
		this.owner = owner;
		// The splash is captured now, so a later splashImage on the tile does not change which
		// view is shown.
		this.splashImage = owner.owner.splashImage;
	}

	public void onAnimationEnd(Animation animation) {
		this.owner.owner.scene.stepText.setText(new StringBuilder(String.valueOf(this.owner.owner.scene.movesUsed))
						.append("/").append(this.owner.owner.scene.maxMoves).toString());
						this.owner.owner.showSplash(splashImage);
	}

	public void onAnimationRepeat(Animation animation) {
	}
	public void onAnimationStart(Animation animation) {
	}
}
