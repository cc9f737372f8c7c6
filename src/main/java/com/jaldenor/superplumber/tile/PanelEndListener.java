package com.jaldenor.superplumber.tile;

import android.view.animation.Animation;

class PanelEndListener implements android.view.animation.Animation.AnimationListener
{
    final TileView host;

    PanelEndListener(TileView tileview)
    {
        host = tileview;
    }

    public void onAnimationEnd(Animation animation)
    {
        host.showProp();
    }

    public void onAnimationRepeat(Animation animation)
    {
    }

    public void onAnimationStart(Animation animation)
    {
    }
}
