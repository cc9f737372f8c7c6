/*
 * Displays one scene pipe tile as an ImageView. A numeric state picks a base drawable and a
 * rotation for the still image, and playFrames plays a one-shot four-frame animation whose
 * orientation depends on that state and the direction value iFrom. Drawable names and cache keys
 * both begin with a and PlumberApp's current scene number minus one. Decoded and rotated bitmaps
 * are shared through the hosting GameActivity's bitmapCache. setiStat changes the state and
 * redraws the still image.
 */
package com.jaldenor.superplumber.tile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jaldenor.superplumber.GameActivity;
import com.jaldenor.superplumber.PlumberApp;
import com.jaldenor.superplumber.SceneActivity;
import com.jaldenor.superplumber.bitmap.BitmapLoader;

public class PipeTile extends ImageView {

    /**
     * Two-digit code. The tens digit picks the shape drawable, and the units digit n turns it by
     * (n-1) times 90 degrees, so 23 is shape 21 turned 180 degrees.
     */
    private int state;
    /**
     * Set only by the two-argument constructor. getBitmap and playFrames cast it to GameActivity,
     * so a tile that draws must be built with that constructor from a GameActivity.
     */
    private Context context;
    public PipeTile(Context context) {
        super(context);
    }
    public PipeTile(Context context, int status) {
        this(context);
        this.context= context;
        state = status;
        // The minimum size is 50 density-scaled units, so a density of 2.0 gives 100 pixels each
        // way.
        setMinimumWidth((int)(50*SceneActivity.density));
        setMinimumHeight((int)(50*SceneActivity.density));
        // state must already be assigned here, because getBitmap reads it.
        setImageBitmap(getBitmap());

    }

    /**
     * Rotates and then scales about the centre into a new bitmap, where -1 mirrors an axis. A null
     * input is returned unchanged.
     */
    private Bitmap rotateAndScale(Bitmap b,int iRotate,int iScaleX,int iScaleY){
        if (b!=null ){
            Matrix m = new Matrix();
            m.postRotate(iRotate,b.getWidth()/2f,b.getHeight()/2f);
            m.postScale(iScaleX,iScaleY,b.getWidth()/2f,b.getHeight()/2f);
            Bitmap b2 =Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),m, true);
            return b2;
        }
        return b;
    }
    private Bitmap getBitmap() {
        String s="";
        int iRotate=0;
        switch (state) {
            case 11:
                s="11";
                iRotate=0;
                break;
            case 12:
                s="11";
                iRotate=90;
                break;
            case 21:
                s="21";
                iRotate=0;
                break;
            case 22:
                s="21";
                iRotate=90;
                break;
            case 23:
                s="21";
                iRotate=180;
                break;
            case 24:
                s="21";
                iRotate=270;
                break;
            case 31:
                s="31";
                iRotate=0;
                break;
            case 32:
                s="31";
                iRotate=90;
                break;
            case 33:
                s="31";
                iRotate=180;
                break;
            case 34:
                s="31";
                iRotate=270;
                break;
            case 41:
                s="41";
                iRotate=0;
                break;
            case 51:
                s="51";
                iRotate=0;
                break;
            case 52:
                s="51";
                iRotate=90;
                break;
            case 53:
                s="51";
                iRotate=180;
                break;
            case 54:
                s="51";
                iRotate=270;
                break;
        }
        // The key holds the full state, while the drawable name uses the shared base code. For
        // example, scene 3 and state 23 give key a223 and drawable a221, turned 180 degrees.
        String cacheKey="a"+(((PlumberApp)this.getContext().getApplicationContext()).getScene()-1)+state;
        Resources res=this.getResources();
        Bitmap b;
        if(((GameActivity)context).bitmapCache.containsKey(cacheKey)){
            b = (Bitmap) ((GameActivity)context).bitmapCache.get(cacheKey);
        }else {
            int resourceId = this.getResources().getIdentifier("a" + (((PlumberApp)this.getContext().getApplicationContext()).getScene()-1) + s, "drawable",((PlumberApp) this.getContext().getApplicationContext()) .getPackageName());
            b = BitmapLoader.decodeSampledBitmap(res, resourceId);
            if(iRotate!=0){
                b = rotateAndScale(b, iRotate, 1, 1);
            }
            ((GameActivity)context).bitmapCache.put(cacheKey,b);
        }
        return b;
    }
    /**
     * iFrom is compared only with -8, -1, 1 and 8, and any other value takes each state's fallback
     * orientation.
     */
    public void playFrames(int iFrom) {
        this.clearAnimation();
        AnimationDrawable frameAnimation = new AnimationDrawable();
        frameAnimation.setOneShot(true);
        int iScaleX=1,iScaleY=1,iRotate=0;
        Resources res=this.getResources();
        String s0="";
        switch (state) {
            case 11:
                s0="11";
                if(iFrom==8){
                    s0="11";
                    iRotate=180;
                }
                break;
            case 12:
                s0="11";
                if(iFrom==-1){
                    s0="11";
                    iRotate=270;
                }else{
                    s0="11";
                    iRotate=90;
                }
                break;
            case 21:
                s0="21";
                if(iFrom==1){
                    s0="21";
                    iRotate=270;
                    iScaleX=-1;
                }
                break;
            case 22:
                s0="21";
                if(iFrom==1){
                    s0="21";
                    iRotate=90;
                }else{
                    s0="21";
                    iRotate=180;
                    iScaleX=-1;
                }
                break;
            case 23:
                s0="21";
                if(iFrom==8){
                    s0="21";
                    iRotate=180;
                }else{
                    s0="21";
                    iRotate=270;
                    iScaleY=-1;
                }
                break;
            case 24:
                s0="21";
                if(iFrom==-1){
                    s0="21";
                    iRotate=270;
                }else{
                    s0="21";
                    iRotate=180;
                    iScaleY=-1;
                }

                break;
            case 31:
                // States 31 to 34 choose between frame sets 311 and 312 as well as a rotation and
                // mirror, so the iFrom value changes which artwork is used, not just its angle.
                s0="311";
                if(iFrom==-1){
                    s0="311";
                }else if(iFrom==-8){
                    s0="312";
                }else{
                    s0="312";
                    iScaleY=-1;
                }
                break;
            case 32:
                s0="312";
                if(iFrom==-8){
                    s0="311";
                    iRotate=90;
                }else if(iFrom==-1){
                    s0="312";
                    iRotate=90;
                    iScaleX=-1;
                }else{
                    s0="312";
                    iRotate=90;
                }
                break;
            case 33:
                s0="312";
                if(iFrom==-8){
                    s0="312";
                    iRotate=180;
                    iScaleY=-1;
                }else if(iFrom==1){
                    s0="311";
                    iRotate=180;
                }else{
                    s0="312";
                    iRotate=180;
                }

                break;
            case 34:
                s0="312";
                if(iFrom==8){
                    s0="311";
                    iRotate=270;
                }else if(iFrom==-1){
                    s0="312";
                    iRotate=270;
                }else{
                    s0="312";
                    iRotate=270;
                    iScaleX=-1;
                }
                break;
            case 41:
                s0="41";
                if(iFrom==1){
                    s0="41";
                    iRotate=180;
                }else if(iFrom==8){
                    s0="41";
                    iRotate=270;
                }else if(iFrom==-8){
                    s0="41";
                    iRotate=90;
                }
                break;
            // States 51 to 54 ignore iFrom and only rotate.
            case 51:
                s0="51";
                iRotate=0;
                break;
            case 52:
                s0="51";
                iRotate=90;
                break;
            case 53:
                s0="51";
                iRotate=180;
                break;
            case 54:
                s0="51";
                iRotate=270;
                break;
        }
        for (int i = 1; i < 5; i++) {
            // The key includes both state and iFrom, so each direction of a state caches its own
            // transformed frames. For example, scene 2, state 32, iFrom -8 and frame 1 give key
            // a132-81 and source drawable a13111, rotated 90 degrees.
            String s_i = "a"+(((PlumberApp)this.getContext().getApplicationContext()).getScene()-1)+state+iFrom+i;
            Bitmap b;
            if(((GameActivity)context).bitmapCache.containsKey(s_i)){
                b = (Bitmap) ((GameActivity)context).bitmapCache.get(s_i);
            }else{
                int resourceId = this.getResources().getIdentifier("a"+(((PlumberApp)this.getContext().getApplicationContext()).getScene()-1)
                                + s0+i, "drawable",
                        ((PlumberApp) this.getContext()
                                .getApplicationContext()).getPackageName());
                b = BitmapLoader.decodeSampledBitmap(res, resourceId);
                if(iScaleX!=1||iScaleY!=1|| iRotate!=0){
                    b = rotateAndScale(b, iRotate, iScaleX, iScaleY);
                }
                ((GameActivity)context).bitmapCache.put(s_i,b);
            }
            BitmapDrawable d = new BitmapDrawable(res, b);
            // Four frames of 30 ms each make a 120 ms one-shot run.
            frameAnimation.addFrame(d, 30);
        }

        this.setImageDrawable(frameAnimation);
        frameAnimation.start();
    }
    public int getiStat(){
        return state;
    }
    /**
     * Stores the state and replaces the image at once, which also drops any animation that
     * playFrames had set.
     */
    public void setiStat(int iStat){
        state=iStat;
        setImageBitmap(getBitmap());

    }
}
