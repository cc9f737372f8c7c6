/*
 * Resets an end tile once its timed hit animation ends: it starts the guo_fuhuo overlay animation,
 * rolls a new guoType and clears hitCount on the tile reached through owner.owner.
 */
package com.jaldenor.superplumber.tile;

import android.view.animation.Animation;

import com.jaldenor.superplumber.R;

class ResetListener implements Animation.AnimationListener {
	private final HitAnimationListener owner;

	ResetListener(HitAnimationListener owner) {
		this.owner = owner;
	}

	public void onAnimationEnd(Animation animation) {
		owner.owner.overlayImage.setImageResource(R.drawable.guo_fuhuo);
		((android.graphics.drawable.AnimationDrawable) this.owner.owner.overlayImage
											.getDrawable()).start();
		// (int)(3 * random) is 0, 1 or 2, so guoType becomes 1 to 3.
		this.owner.owner.guoType = ((int) (3.0D * Math
						.random()) + 1);
		this.owner.owner.hitCount = 0;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}
