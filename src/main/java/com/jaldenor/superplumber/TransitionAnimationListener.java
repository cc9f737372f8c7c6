/*
 * When a transition animation ends, a listener built with step 1 moves the scene from gameState 6
 * to 5, restarts its timer and calls checkChain.
 */
package com.jaldenor.superplumber;

import android.view.animation.Animation;

class TransitionAnimationListener implements Animation.AnimationListener {
    private final int step;

    final GameActivityScene3 scene;

    TransitionAnimationListener(GameActivityScene3 scene, int step) {

        this.scene = scene;

        this.step = step;

    }

    @Override
    public void onAnimationStart(Animation animation) {


    }

    @Override
    public void onAnimationRepeat(Animation animation) {


    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Any other step, or any state other than 6, makes the end event do nothing.
        if ((this.step == 1) && (this.scene.gameState == 6)) {

            this.scene.startTimer();

            this.scene.gameState = 5;

            this.scene.checkChain();

        }

    }

}
