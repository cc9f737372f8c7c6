/*
 * When a tile's hit animation ends, this clears the tile's overlay and spawns a splash image at
 * the tile. It then chains two animations from here. The splash flies up and left and then hands
 * off to ScoreListener. A 400 ms idle animation on the overlay fires ResetListener. Both listeners
 * receive this object so they can reach the owning TileView and its scene.
 */
package com.jaldenor.superplumber.tile;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

class HitAnimationListener implements Animation.AnimationListener {
        final TileView owner;

        HitAnimationListener(TileView owner) {
                this.owner = owner;
        }

        public void onAnimationEnd(Animation animation) {
                owner.overlayImage.setImageDrawable(null);
                
                owner.splashImage = new ImageView(owner.scene);
                // The drawable is looked up by name from the tile's guoType, so each type needs a
                // matching "_1" resource.
                owner.splashImage.setImageResource(owner.scene.getResources().getIdentifier("guo_" + owner.guoType + "_1", "drawable", owner.scene.getPackageName()));
                owner.scene.itemLayer.addView(owner.splashImage);
                
                Point cpt = owner.scene.indexToPoint(owner.index);
                // Padding places the splash 5 dp up and left of the tile's point, scaled by screen
                // density.
                owner.splashImage.setPadding((int)(cpt.x - 5 *owner.scene.displayMetrics.density), (int)(cpt.y - 5 * owner.scene.displayMetrics.density),0,0);

                // The vertical rise grows by 50 dp per ten indices; for example, index 23 gives
                // 23/10+1 = 3, so the splash rises 150 dp.
                TranslateAnimation animation2 = new TranslateAnimation(0, -400 * owner.scene.displayMetrics.density, 0, -(owner.index / 10 + 1) * 50 * owner.scene.displayMetrics.density);
                animation2.setFillAfter(true);
                animation2.setDuration(1000);
                animation2.setAnimationListener(new ScoreListener(this));
                owner.splashImage.startAnimation(animation2);
                
                // This zero-distance move only serves as a 400 ms timer for ResetListener.
                TranslateAnimation animation3 = new TranslateAnimation(0,0,0,0);
                animation3.setDuration(400);
                animation3.setAnimationListener(new ResetListener(this));
                owner.overlayImage.startAnimation(animation3);
        }

        public void onAnimationRepeat(Animation animation) {
                // nothing to do
        }
        public void onAnimationStart(Animation animation) {
                // nothing to do
        }
};
