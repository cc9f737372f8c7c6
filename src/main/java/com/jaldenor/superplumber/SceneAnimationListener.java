/*
 * Listens to the preview spin started by message 2. At the start, scene 6 runs the anim_scene6
 * frames; at the end, the path tick sequence begins and, in scene 6, the pipe layer slides up into
 * place.
 */
package com.jaldenor.superplumber;

import android.graphics.drawable.AnimationDrawable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

class SceneAnimationListener implements Animation.AnimationListener {

    private final Scene6MessageHandler handler;

    SceneAnimationListener(Scene6MessageHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {

        handler.scene.handler.post(handler.scene.tickRunnable);

        if (handler.scene.sceneNumber == 6) {

            handler.scene.pipeLayer.clearAnimation();
            TranslateAnimation anim = new TranslateAnimation(0, 0, 200 * GameActivityScene6.metrics.density, 0);
            // Example: a maxDepth of 5 gives a 3000 ms slide up from 200 dp below.
            anim.setDuration(handler.scene.maxDepth * 600);
            anim.setFillAfter(true);
            handler.scene.pipeLayer.startAnimation(anim);
        }
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {

        if (handler.scene.sceneNumber == 6) {

            ImageView iv = (ImageView) handler.scene.findViewById(R.id.anim_scene6);
            AnimationDrawable beams = (AnimationDrawable) iv.getDrawable();
            beams.start();
        }
	}
}
