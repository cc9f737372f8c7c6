/*
 * Animation listener tied to one image view; when an animation ends it passes that view to the
 * activity's animateSprite.
 */
package com.jaldenor.superplumber;

import android.view.animation.Animation;
import android.widget.ImageView;

class ShowAnimationEndListener implements Animation.AnimationListener {
	final MainActivity activity;
	
	//define visible view
	private final ImageView view;
	
	ShowAnimationEndListener(MainActivity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The view comes from the constructor, since the end callback only carries the animation.
		activity.animateSprite(view);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		//nothing here
	}

	@Override
	public void onAnimationStart(Animation animation) {
		//nothing here
	}	
}
