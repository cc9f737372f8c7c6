/*
 * Shows one rotatable pipe tile as an ImageView, drawing either a still bitmap chosen by its
 * numeric type or a short one-shot four-frame animation chosen by the type and the iFrom/iTo pair.
 * Both paths build a drawable name from the type, decode it, rotate or mirror the result, and
 * store it in the hosting GameActivityScene5's bitmapCache so later tiles reuse it instead of
 * decoding again. advanceType steps the type through its rotation group and redraws through
 * getBitmap. The remaining fields are per-tile values that this class only stores and returns
 * through its getters and setters.
 */
package com.jaldenor.superplumber.tile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jaldenor.superplumber.GameActivityScene5;
import com.jaldenor.superplumber.PlumberApp;

public class AnimatedPipeTile extends ImageView{
    /**
     * Set and read only through the accessors below; nothing in this class interprets them.
     */
    private int id,type,iFlow,iBeforeid;
    private boolean bCheck,bFlow;
    private Bitmap backgroundBitmap;
    /**
     * Owner of the shared bitmapCache, set once in the constructor and used for every cache lookup
     * in getBitmap and playFrames.
     */
    private GameActivityScene5 activity;
    public boolean enabled = true;

    public AnimatedPipeTile(Context context) {
        super(context);
        // The cast means the tile must be created with a GameActivityScene5 as its context; any
        // other Context throws ClassCastException here.
        activity=(GameActivityScene5) context;

        bCheck=false;
        bFlow=false;
    }
    /**
     * Returns a new bitmap rotated by iRotate degrees and then scaled, both about the bitmap's
     * centre. A scale of -1 mirrors along that axis and 1 leaves it unchanged. createBitmap is
     * called with filtering on, and a null input is returned as is, so a failed decode passes
     * through as null.
     */
    private Bitmap rotateAndScale(Bitmap b,int iRotate,int iScaleX,int iScaleY){
        if (b!=null ){
            Matrix m = new Matrix();
            m.postRotate(iRotate,b.getWidth()/2f,b.getHeight()/2f);
            m.postScale(iScaleX,iScaleY,b.getWidth()/2f,b.getHeight()/2f);
            b =Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),m, true);
        }
        return b;
    }

    //Advance the tile type
    public void advanceType(){
        // Each shape cycles within its own group. 501 and 502 swap, while 503 to 506, 507 to 510
        // and 512 to 515 each step by one and wrap back to the first. 511 and any value without a
        // case keep their type.
        switch (getType()) {
            case 501:
                setType(502);
                break;
            case 502:
                setType(501);
                break;
            case 503:
                setType(504);
                break;
            case 504:
                setType(505);
                break;
            case 505:
                setType(506);
                break;
            case 506:
                setType(503);
                break;
            case 507:
                setType(508);
                break;
            case 508:
                setType(509);
                break;
            case 509:
                setType(510);
                break;
            case 510:
                setType(507);
                break;
            case 512:
                setType(513);
                break;
            case 513:
                setType(514);
                break;
            case 514:
                setType(515);
                break;
            case 515:
                setType(512);
                break;
        }
        // Runs even when the type did not change. getBitmap reads the type field, so setType has
        // to happen before this call.
        this.setImageBitmap(this.getBitmap());

    }
    //Play the animation of pipe tile
    public void playFrames(int iType, int iFrom,int iTo) {
        this.clearAnimation();
        AnimationDrawable frameAnimation = new AnimationDrawable();
        // One-shot, so the animation stops on its last frame instead of looping.
        frameAnimation.setOneShot(true);
        // These defaults mean no transform, and the switch below overrides them per case.
        int iScaleX=1,iScaleY=1,iRotate=0;
        Resources res=this.getResources();
        String sContentChar="";
        String sContent0="";
        //different iRotate and flip for different iFrom and iTo
        switch (iType) {
            case 501:
                sContentChar="501_1";
                if(iFrom+8==iTo){
                    sContentChar="501_1";
                    sContent0="501_2";
                    iRotate=180;
                }
                break;
            case 502:
                sContentChar="501_1";
                if(iFrom+1==iTo){
                    sContentChar="501_1";
                    sContent0="502_1";
                    iRotate=90;
                }else if(iFrom==32||iFrom==33){
                    sContentChar="501_1";
                    sContent0="502_2";
                    iRotate=270;
                }else{
                    sContentChar="501_1";
                    sContent0="502_2";
                    iRotate=270;
                }
                break;
            case 503:
                sContentChar="503_1";
                sContent0="503_1";
                if(iFrom+8==iTo){
                    sContentChar="503_1";
                    sContent0="503_2";
                    iRotate=270;
                    iScaleX=-1;
                }
                break;
            case 504:
                sContentChar="503_1";
                if(iFrom-8==iTo){
                    sContentChar="503_1";
                    sContent0="504_1";
                    iRotate=90;
                }else{
                    sContentChar="503_1";
                    sContent0="504_2";
                    iRotate=180;
                    iScaleX=-1;
                }
                break;
            case 505:
                sContentChar="503_1";
                if(iFrom+1==iTo){
                    sContentChar="503_1";
                    sContent0="505_1";
                    iRotate=180;
                }else{
                    sContentChar="503_1";
                    sContent0="505_2";
                    iRotate=270;
                    iScaleY=-1;
                }
                break;
            case 506:
                sContentChar="503_1";
                // An iFrom of 7 is kept out of this branch, but the next branch gives it the same
                // 506_1 frames and 270 degree turn whatever iTo is.
                if(iFrom+8==iTo&&iFrom!=7){
                    sContentChar="503_1";
                    sContent0="506_1";
                    iRotate=270;
                }else if(iFrom==7){
                    sContentChar="503_1";
                    sContent0="506_1";
                    iRotate=270;
                }else{
                    sContentChar="503_1";
                    sContent0="506_2";
                    iRotate=180;
                    iScaleY=-1;
                }
                break;
            case 507:
                if(iFrom-8==iTo){
                    sContentChar="507_2";
                    sContent0="507_1";
                }else if(iFrom-1==iTo){
                    sContentChar="507_1";
                    sContent0="507_2";
                }else{
                    sContentChar="507_2";
                    sContent0="507_3";
                    iScaleY=-1;
                }
                break;
            case 508:
                if(iFrom-8==iTo){
                    sContentChar="507_1";
                    sContent0="508_1";
                    iRotate=90;
                }else if(iFrom-1==iTo){
                    sContentChar="507_2";
                    sContent0="508_2";
                    iRotate=90;
                    iScaleX=-1;
                }else{
                    sContentChar="507_2";
                    sContent0="508_3";
                    iRotate=90;
                }
                break;
            case 509:
                if(iFrom-8==iTo){
                    sContentChar="507_2";
                    sContent0="509_1";
                    iRotate=180;
                    iScaleY=-1;
                }else if(iFrom+1==iTo){
                    sContentChar="507_1";
                    sContent0="509_2";
                    iRotate=180;
                }else{
                    sContentChar="507_2";
                    sContent0="509_3";
                    iRotate=180;
                }
                break;
            case 510:
                // With iFrom 7 only iTo of 15 or 6 set frames, and the +8 case uses 510_4 rather
                // than 510_1.
                if(iFrom+8==iTo&&iFrom!=7){
                    sContentChar="507_1";
                    sContent0="510_1";
                    iRotate=270;
                }else if(iFrom-1==iTo&&iFrom!=7){
                    sContentChar="507_2";
                    sContent0="510_2";
                    iRotate=270;
                }else if(iFrom==7){
                    if(iFrom+8==iTo){
                        sContentChar="507_1";
                        sContent0="510_4";
                        iRotate=270;
                    }else if(iFrom-1==iTo){
                        sContentChar="507_2";
                        sContent0="510_2";
                        iRotate=270;
                    }
                }else{
                    sContentChar="507_2";
                    sContent0="510_3";
                    iRotate=270;
                    iScaleX=-1;
                }
                break;
            case 511:
                sContentChar="511_1";
                sContent0="511_1";
                // Without one of these three offsets, 511 keeps prefix 511_1 and no rotation.
                if(iFrom+8==iTo){
                    sContentChar="511_1";
                    sContent0="511_2";
                    iRotate=180;
                }else if(iFrom-1==iTo){
                    sContentChar="511_1";
                    sContent0="511_3";
                    iRotate=270;
                }else if(iFrom+1==iTo){
                    sContentChar="511_1";
                    sContent0="511_4";
                    iRotate=90;
                }
                break;
            // 512 to 515 ignore iFrom and iTo and only turn a quarter step per type.
            case 512:
                sContentChar="512_1";
                sContent0="512_1";
                break;
            case 513:
                sContentChar="512_1";
                sContent0="513_1";
                iRotate=90;
                break;
            case 514:
                sContentChar="512_1";
                sContent0="514_1";
                iRotate=180;
                break;
            case 515:
                sContentChar="512_1";
                sContent0="515_1";
                iRotate=270;
                break;

        }
        //cache the animation frames
        for (int i = 1; i < 5; i++) {
            String s_i = sContent0+i;
            Bitmap b;
            if(activity.bitmapCache.containsKey(s_i)){
                b = (Bitmap) activity.bitmapCache.get(s_i);
            }else{
                int resourceId = this.getResources().getIdentifier("a" + sContentChar
                                + i, "drawable",
                        ((PlumberApp) this.getContext()
                                .getApplicationContext()).getPackageName());
                b = BitmapFactory.decodeResource(res, resourceId);
                // Only frames that need a transform are copied; the others keep the decoded bitmap
                // itself.
                if(iScaleX!=1||iScaleY!=1|| iRotate!=0){
                    b =rotateAndScale(b, iRotate, iScaleX, iScaleY);
                }
                // Stored so any tile in the same activity asking for this key skips both decoding
                // and transforming.
                activity.bitmapCache.put(s_i,b);
            }
            BitmapDrawable d = new BitmapDrawable(res, b);
            frameAnimation.addFrame(d, 30);
        }

        // Replaces whatever image the tile showed, still or animated.
        this.setImageDrawable(frameAnimation);
        frameAnimation.start();
    }



    //Returns Bitmap of pipe tile with different type
    public Bitmap getBitmap() {
        String sResourceCharacter="";
        int iRotate=0;
        switch (getType()) {
            case 501:
                sResourceCharacter="501";
                iRotate=0;
                break;
            case 502:
                sResourceCharacter="501";
                iRotate=90;
                break;
            case 503:
                sResourceCharacter="503";
                iRotate=0;
                break;
            case 504:
                sResourceCharacter="503";
                iRotate=90;
                break;
            case 505:
                sResourceCharacter="503";
                iRotate=180;
                break;
            case 506:
                sResourceCharacter="503";
                iRotate=270;
                break;
            case 507:
                sResourceCharacter="507";
                iRotate=0;
                break;
            case 508:
                sResourceCharacter="507";
                iRotate=90;
                break;
            case 509:
                sResourceCharacter="507";
                iRotate=180;
                break;
            case 510:
                sResourceCharacter="507";
                iRotate=270;
                break;
            case 511:
                sResourceCharacter="511";
                iRotate=0;
                break;
            case 512:
                sResourceCharacter="512";
                iRotate=0;
                break;
            case 513:
                sResourceCharacter="512";
                iRotate=90;
                break;
            case 514:
                sResourceCharacter="512";
                iRotate=180;
                break;
            case 515:
                sResourceCharacter="512";
                iRotate=270;
                break;
            case 1501:
                sResourceCharacter="501g";
                iRotate=0;
                break;
            case 1502:
                sResourceCharacter="501g";
                iRotate=90;
                break;
            case 1503:
                sResourceCharacter="503g";
                iRotate=0;
                break;
            case 1504:
                sResourceCharacter="503g";
                iRotate=90;
                break;
            case 1505:
                sResourceCharacter="503g";
                iRotate=180;
                break;
            case 1506:
                sResourceCharacter="503g";
                iRotate=270;
                break;
            case 1507:
                sResourceCharacter="507g";
                iRotate=0;
                break;
            case 1508:
                sResourceCharacter="507g";
                iRotate=90;
                break;
            case 1509:
                sResourceCharacter="507g";
                iRotate=180;
                break;
            case 1510:
                sResourceCharacter="507g";
                iRotate=270;
                break;
            case 1511:
                sResourceCharacter="511g";
                iRotate=0;
                break;
            case 1512:
                sResourceCharacter="512g";
                iRotate=0;
                break;
            case 1513:
                sResourceCharacter="512g";
                iRotate=90;
                break;
            case 1514:
                sResourceCharacter="512g";
                iRotate=180;
                break;
            case 1515:
                sResourceCharacter="512g";
                iRotate=270;
                break;
        }
        // The key is the bare type number, such as 1506, so every tile of one type shares a single
        // bitmap.
        String s=this.type+"";
        Resources res=this.getResources();
        Bitmap b;

        if(activity.bitmapCache.containsKey(s)){
            b = (Bitmap) activity.bitmapCache.get(s);
        }else {
            int resourceId = this.getResources().getIdentifier("a" + sResourceCharacter, "drawable",((PlumberApp) this.getContext().getApplicationContext()) .getPackageName());
            b = BitmapFactory.decodeResource(res, resourceId);
            // A zero rotation skips the copy, so unrotated types cache the decoded bitmap
            // directly.
            if(iRotate!=0){
                b = rotateAndScale(b, iRotate, 1, 1);
            }
            activity.bitmapCache.put(s,b);
        }
        return b;
    }
    public int getType(){
        return type;
    }
    public boolean getbCheck(){
        return bCheck;
    }
    public boolean getbFlow(){
        return bFlow;
    }
    public Bitmap getBackgroundBitmap(){
        return backgroundBitmap;
    }
    public int getiBeforeid(){
        return iBeforeid;
    }
    public int getiFlow(){
        return iFlow;
    }
    public int getid(){
        return id;
    }
    /**
     * Only stores the value. The image changes only after a call such as
     * setImageBitmap(getBitmap()), which advanceType makes.
     */
    public void setType(int type2){
        this.type=type2;
    }
    public void setbCheck(boolean bCheck2){
        this.bCheck=bCheck2;
    }
    public void setbFlow(boolean bFlow2){
        this.bFlow=bFlow2;
    }
    public void setBackgroundBitmap(Bitmap backgroundBitmap2){
        this.backgroundBitmap=backgroundBitmap2;
    }
    public void setiBeforeid(int iBeforeid2){
        this.iBeforeid=iBeforeid2;
    }
    public void setiFlow(int iFlow2){
        this.iFlow=iFlow2;
    }
    public void setid(int id2){
        this.id=id2;
    }
}
