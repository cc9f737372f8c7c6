/*
 * Shows one tile of the Christmas game grid. The constructor turns a kind into a random oriented
 * tileType with pickVariant, then rebuildViews shows the matching bitmap and, for some kinds, an
 * overlay on top. tileType packs a base shape in its tens digit and a quarter-turn index in its
 * units digit. getBitmap maps that back to a drawable and an angle, and rotate steps it one
 * quarter turn. Bitmaps are shared through the activity's bitmapCache, and startAnimation and
 * stopAnimation drive the overlay's frame animation.
 */
package com.jaldenor.superplumber.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaldenor.superplumber.GameActivityXmas;
import com.jaldenor.superplumber.PlumberApp;
import com.jaldenor.superplumber.bitmap.BitmapLoader;

import java.util.Random;

public class XmasTileView extends RelativeLayout {
    private GameActivityXmas activity;
    private PlumberApp app;
    /**
     * A value of 0 means an empty tile: rebuildViews builds no image views and getBitmap returns
     * null.
     */
    public int tileType = 0;

    // Selects the variant set in pickVariant; 5 and 6 also get an overlay image
    public int kind = 0;
    public ImageView tileImage = null;
    public ImageView overlayView = null;

    public XmasTileView(Context context, int type) {
        super(context);
        // The context must be a GameActivityXmas, because its displayMetrics, bitmapCache and
        // application are used throughout.
        activity = (GameActivityXmas) context;
        app = (PlumberApp) activity.getApplication();
        this.setMinimumWidth((int) (50 * activity.displayMetrics.density));
        this.setMinimumHeight((int) (50 * activity.displayMetrics.density));
        kind = type;
        tileType = pickVariant(kind);
        rebuildViews();
    }

    /**
     * Makes one Math.random draw and picks evenly among a shape's orientations. Kind 1 gives 11 or
     * 12, kinds 2, 3 and 5 give units 1 to 4, kind 4 always gives 41, and kind 0, 6 or any other
     * value gives 0. For example, kind 2 with rand 0.6 fails the 0.25 and 0.5 tests, passes 0.75
     * and gives 23.
     */
    public static int pickVariant(int kind) {
        int type = 0;
        double rand = Math.random();
        switch (kind) {
            case 0:
                type = 0;
                break;
            case 1:
                if (rand < .5)
                    type = 11;
                else
                    type = 12;
                break;
            case 2:
                if (rand < .25)
                    type = 21;
                else if (rand < .5)
                    type = 22;
                else if (rand < .75)
                    type = 23;
                else
                    type = 24;
                break;
            case 3:
                if (rand < .25)
                    type = 31;
                else if (rand < .5)
                    type = 32;
                else if (rand < .75)
                    type = 33;
                else
                    type = 34;
                break;
            case 4:
                type = 41;
                break;
            case 5:
                if (rand < .25)
                    type = 51;
                else if (rand < .5)
                    type = 52;
                else if (rand < .75)
                    type = 53;
                else
                    type = 54;
                break;
        }
        return type;
    }

    /**
     * Rotates about the bitmap's center, then scales by x and y about the same center, and returns
     * a new filtered bitmap. A null source comes back as null, and with x and y of 1 only the
     * rotation applies.
     */
    public static Bitmap transformBitmap(Bitmap source, int angle, int x, int y) {
        Bitmap b = source;
        if (b != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle, b.getWidth() / 2.0F, b.getHeight() / 2.0F);
            matrix.postScale(x, y, b.getWidth() / 2.0F, b.getHeight() / 2.0F);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
                    matrix, true);
        }
        return b;
    }

    private Bitmap getBitmap() {
        Bitmap bitmap = null;
        int angle = 0;
        String r = null;
        // A units digit of 1 uses the drawable unrotated, while 2, 3 and 4 add 90, 180 and 270
        // degrees. 41 has a single orientation, and any unlisted value leaves r null so no bitmap
        // is returned.
        switch (tileType) {
            case 11:
                r = "11";
                break;
            case 12:
                r = "11";
                angle = 90;
                break;
            case 21:
                r = "21";
                break;
            case 22:
                r = "21";
                angle = 90;
                break;
            case 23:
                r = "21";
                angle = 180;
                break;
            case 24:
                r = "21";
                angle = 270;
                break;
            case 31:
                r = "31";
                break;
            case 32:
                r = "31";
                angle = 90;
                break;
            case 33:
                r = "31";
                angle = 180;
                break;
            case 34:
                r = "31";
                angle = 270;
                break;
            case 41:
                r = "41";
                break;
            case 51:
                r = "51";
                break;
            case 52:
                r = "51";
                angle = 90;
                break;
            case 53:
                r = "51";
                angle = 180;
                break;
            case 54:
                r = "51";
                angle = 270;
                break;
        }
        if (r != null) {
            // Cached per skin and rotated variant; the drawable is per base shape
            String style = "a" + (app.getScene() - 1) + tileType;
            if (activity.bitmapCache.containsKey(style)) {
                bitmap = (Bitmap) activity.bitmapCache.get(style);
            } else {
                int id = getResources().getIdentifier(
                        "a" + (app.getScene() - 1) + r, "drawable",
                        activity.getPackageName());
                bitmap = BitmapLoader
                        .decodeSampledBitmap(getResources(), id);
                // The rotation is done once here, and later rotations to this orientation reuse
                // the cached result.
                if (angle != 0)
                    bitmap = transformBitmap(bitmap, angle, 1, 1);
                activity.bitmapCache.put(style, bitmap);
            }
        }
        return bitmap;
    }

    public void rebuildViews() {
        // Clearing the children and both references first lets this method run again after
        // tileType or kind change without stacking views.
        this.removeAllViews();
        tileImage = null;
        overlayView = null;
        if (tileType > 0) {
            tileImage = new ImageView(activity);
            tileImage.setImageBitmap(getBitmap());
            tileImage.setMinimumWidth((int) (50 * activity.displayMetrics.density));
            tileImage.setMinimumHeight((int) (50 * activity.displayMetrics.density));
            this.addView(tileImage);

            // The overlay is added after tileImage, so it draws above it. Kind 5 picks one of
            // deng1 to deng4 at random.
            if (kind == 5) {
                overlayView = new ImageView(activity);
                overlayView.setImageResource(activity.getResources()
                        .getIdentifier(
                                "deng" + ((new Random().nextInt(4)) + 1),
                                "drawable", activity.getPackageName()));
                this.addView(overlayView);
            } else if (kind == 6) {
                overlayView = new ImageView(activity);
                overlayView.setImageResource(activity.getResources()
                        .getIdentifier("source", "drawable",
                                activity.getPackageName()));
                this.addView(overlayView);
            }
        }
    }

    public void rotate() {
        // Advances one quarter turn within the same base shape, matching the angles in getBitmap.
        // 41, 0 and unlisted values stay unchanged.
        switch (tileType) {
            case 11:
                tileType = 12;
                break;
            case 12:
                tileType = 11;
                break;
            case 21:
                tileType = 22;
                break;
            case 22:
                tileType = 23;
                break;
            case 23:
                tileType = 24;
                break;
            case 24:
                tileType = 21;
                break;
            case 31:
                tileType = 32;
                break;
            case 32:
                tileType = 33;
                break;
            case 33:
                tileType = 34;
                break;
            case 34:
                tileType = 31;
                break;
            case 51:
                tileType = 52;
                break;
            case 52:
                tileType = 53;
                break;
            case 53:
                tileType = 54;
                break;
            case 54:
                tileType = 51;
                break;
        }
        Bitmap bitmap = getBitmap();
        // The null check skips tiles with no drawable, such as tileType 0, for which rebuildViews
        // left tileImage null.
        if (bitmap != null)
            tileImage.setImageBitmap(bitmap);
    }

    public void startAnimation() {
        // Requires an overlay, which rebuildViews creates only for kinds 5 and 6, whose drawable
        // is an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) overlayView
                .getDrawable();
        if (animationDrawable.isRunning() == false) {
            animationDrawable.start();
        }
    }

    public void stopAnimation() {
        AnimationDrawable animationDrawable = (AnimationDrawable) overlayView
                .getDrawable();
        int i = 0;
        if (animationDrawable.isRunning()) {
            // Selecting frame 0 before stopping leaves the overlay on its first frame rather than
            // on whichever frame was showing.
            animationDrawable.selectDrawable(i);
            animationDrawable.stop();
        }
    }
}
