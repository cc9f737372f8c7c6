/*
 * Animation listener tied to one image view; when an animation ends it passes that view to the
 * activity's pulseSprite, ignoring start and repeat.
 */
package com.jaldenor.superplumber;

import android.view.animation.Animation;
import android.widget.ImageView;

class ImageAnimationEndListener implements Animation.AnimationListener {
	final MainActivity activity;
	//define visible view
	private final ImageView view;
	
	ImageAnimationEndListener(MainActivity activity, ImageView view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The view comes from the constructor, since the end callback only carries the animation.
		activity.pulseSprite(view);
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
