/*
 * Reacts to a truck animation reached through GameHandler. When it starts in scene 2 it starts the
 * lianhua frame animation. When it ends it posts the activity's tick runnable and, in scene 2,
 * drops imgLianhua off screen.
 */
package com.jaldenor.superplumber;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

class TruckAnimationListener implements Animation.AnimationListener {
	final GameHandler handler;

	TruckAnimationListener(GameHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		handler.activity.handler.post(handler.activity.tickRunnable);
		if (handler.activity.app.scene == 2) {
			TranslateAnimation fall = new TranslateAnimation(0, 0, 0,
					handler.activity.metrics.heightPixels);
			// Fall time scales with pathLength, e.g. a path of 5 takes 3000 ms; fill-after keeps
			// the image at its end position.
			fall.setDuration(handler.activity.pathLength * 600);
			fall.setFillAfter(true);
			handler.activity.findViewById(R.id.imgLianhua).startAnimation(fall);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (handler.activity.app.scene == 2) {
			ImageView lianhua = (ImageView) handler.activity
					.findViewById(R.id.lianhua_show);
			AnimationDrawable frame = (AnimationDrawable) lianhua
					.getDrawable();
			frame.start();
		}
	}
}
