/*
 * Animation listener that tells the TileView's scene to collapse its columns once the animation
 * ends, and ignores the start and repeat callbacks.
 */
package com.jaldenor.superplumber.tile;

import android.view.animation.Animation;

class CompleteListener
    implements android.view.animation.Animation.AnimationListener
{
	final TileView host;
	
	CompleteListener(TileView tileview)
    {
		host = tileview;
    }
	
    public void onAnimationEnd(Animation animation)
    {
        host.scene.collapseColumns();
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
