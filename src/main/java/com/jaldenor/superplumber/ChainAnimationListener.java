/*
 * Chains animations: when the animation this listener is attached to finishes, it starts the
 * stored animation set on the target tile view.
 */
package com.jaldenor.superplumber;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.jaldenor.superplumber.tile.TileView;

class ChainAnimationListener implements Animation.AnimationListener {
    private final TileView target;

    private final AnimationSet animSet;

    final GameActivityScene3 scene;

    ChainAnimationListener(GameActivityScene3 scene, TileView target, AnimationSet animSet) {

        this.scene = scene;

        this.target = target;

        this.animSet = animSet;

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // empty

    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // empty

    }


    public void onAnimationEnd(Animation animation) {

        // onAnimationEnd runs only after the first animation finishes, so the set starts right
        // after it and never overlaps it.
        target.startAnimation(this.animSet);

    }

}
