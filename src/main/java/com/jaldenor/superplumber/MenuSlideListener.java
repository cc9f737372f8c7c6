package com.jaldenor.superplumber;

import android.view.View;
import android.view.animation.Animation;

class MenuSlideListener implements Animation.AnimationListener {
	final MainActivity activity;
	
	MenuSlideListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		//the menu slid out: hide it until it slides in again
		if (animation == activity.slideOut) {
			activity.menuLayout.clearAnimation();
			activity.menuLayout.setVisibility(View.INVISIBLE);
		}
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
