/*
 * Animation listener that keeps a TileView and an ImageView and passes that image to the view's
 * showProp when the animation ends; the start and repeat callbacks do nothing.
 */
package com.jaldenor.superplumber.tile;

import android.view.animation.Animation;

class PanelEndListener implements android.view.animation.Animation.AnimationListener
{
    final TileView host;
    private final android.widget.ImageView propImage;

    PanelEndListener(TileView tileview, android.widget.ImageView image)
    {
        host = tileview;
        propImage = image;
    }

    public void onAnimationEnd(Animation animation)
    {
        host.showProp(propImage);
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
