/*
 * One board cell of GameActivityScene3, placed by index, whose last digit makes it a start cell
 * (0), an end cell (9) or a playable pipe cell. setupImages builds the image layers and, for pipe
 * cells, a random piece code. rotatePiece steps that code through its turns, and playAnimation
 * swaps in a four-frame flow animation. Bitmaps are cached in the scene's bitmapCache under keys
 * built from app.getScene() minus one and the code. onHit plays the overlay and prop animations,
 * counts moves and, at the deepest chain step, moves the game from state 3 to 6. The context must
 * be a GameActivityScene3, because the constructor casts it.
 */
package com.jaldenor.superplumber.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaldenor.superplumber.GameActivityScene3;
import com.jaldenor.superplumber.PlumberApp;
import com.jaldenor.superplumber.R;
import com.jaldenor.superplumber.bitmap.BitmapLoader;

public class TileView extends RelativeLayout {
	public int index;
	GameActivityScene3 scene;
	private PlumberApp app;
	/**
	 * Stays 0 until setupImages runs; start and end cells get 12, and pipe cells get a two-digit
	 * code whose tens digit is the piece family and whose units digit is its turn.
	 */
	public int pieceType = 0;
	public int kind; // 1-3
	/**
	 * Values 1 to 3 select the "guo_<n>" and "guo_shu_<n>" drawables on end cells; 4 and 5 mark
	 * the feiliao and sun prop overlays.
	 */
	public int guoType = 0;
	public int hitCount = 0;
	/**
	 * Set by playAnimation and never cleared in this class.
	 */
	public boolean animated = false;
   
    public ImageView mainImage, overlayImage = null;
    ImageView splashImage = null;
    private ImageView propImage = null;

	
	public TileView(Context context, int index) {
		super(context);
				
		this.index	= index;
		scene = (GameActivityScene3) context;
		app = (PlumberApp) scene.getApplication();
		
		this.setMinimumWidth((int)(50 * scene.displayMetrics.density));
		this.setMinimumHeight((int)(50 * scene.displayMetrics.density));
		
		// For example index 30 makes a start cell, 39 an end cell and 35 a pipe cell.
		if (index % 10 == 0) {
			kind = 2;
		} else if (index % 10 == 9) {
			kind = 3;
		} else {
			kind = 1;
		}
		
		setupImages();
	}
	
	private Bitmap rotateAndScale(Bitmap bitmap, int rotate, int scaleX, int scaleY){
		if( bitmap != null){
			Matrix mat = new Matrix();
			mat.postRotate(rotate, bitmap.getWidth()/2f, bitmap.getHeight()/2f);
			mat.postScale(scaleX, scaleY, bitmap.getWidth() / (float) 2, bitmap.getHeight() / (float) 2);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
		}
		return bitmap;
	}
	
	/**
	 * Hands the view to the scene's handler as message 7 after 10 ms; showProp does exactly the
	 * same.
	 */
	final void showSplash(ImageView splashImage){
		if( splashImage != null ){
			Message msg = scene.handler.obtainMessage();
			msg.what = 7;
			msg.obj = splashImage;
			
			scene.handler.sendMessageDelayed(msg, 10);
		}
	}
	
	final void showProp(ImageView propImage){
		if( propImage != null ){
			Message msg = scene.handler.obtainMessage();
			msg.what = 7;
			msg.obj = propImage;
			
			scene.handler.sendMessageDelayed(msg, 10);
		}
	}
	
	private Bitmap getBitmap(){
		int rotate = 0;
		String rn = "";
		switch (pieceType) {
			case 11:
				rn = "11";
				break;
			case 12:
				rn = "11";
				rotate = 90;
				break;
			case 21:
				rn = "21";
				break;
			case 22:
				rn = "21";
				rotate = 90;
				break;
			case 23:
				rn = "21";
				rotate = 180;
				break;
			case 24:
				rn = "21";
				rotate = 270;
				break;
			case 31:
				rn = "31";
				break;
			case 32:
				rn = "31";
				rotate = 90;
				break;
			case 33:
				rn = "31";
				rotate = 180;
				break;
			case 34:
				rn = "31";
				rotate = 270;				
				break;
			case 41:
				rn = "41";
				break;
				
		}
		int imgId;
		Bitmap bitmap = null;
		// For example scene 3 and pieceType 32 give key "a232", built from drawable "a231" turned
		// 90 degrees.
		String key = "a" + (app.getScene() - 1) + pieceType;
		if(scene.bitmapCache.containsKey(key)){
			bitmap = (Bitmap) scene.bitmapCache.get(key);
		}else{
			imgId = getResources().getIdentifier("a" + (app.getScene() - 1) + rn, "drawable", ((PlumberApp)getContext().getApplicationContext()).getPackageName());
			bitmap = BitmapLoader.decodeSampledBitmap(getResources(), imgId);
			
			if( rotate != 0 ){
				bitmap = rotateAndScale(bitmap, rotate, 1, 1);
			}
			
			scene.bitmapCache.put(key, bitmap);
		}
		
		return bitmap;
	}
	
	public void setupImages() {
		// Clearing children and the image references first lets the method rebuild a cell from
		// scratch when it is called again.
		this.removeAllViews();
		mainImage = null;
		overlayImage = null;
		
		if (kind == 2) {
			mainImage = new ImageView(scene);
			mainImage.setImageResource(R.drawable.start_3);
			this.addView(mainImage);
			
			overlayImage = new ImageView(scene);
			overlayImage.setImageResource(R.drawable.check_3);
			this.addView(overlayImage);
			pieceType = 12;
		} else if (kind == 3) {
			mainImage = new ImageView(scene);
			mainImage.setImageResource(R.drawable.end_3);
			this.addView(mainImage);
			
			overlayImage = new ImageView(scene);
			overlayImage.setImageResource(R.drawable.guo_miao_1);
			this.addView(overlayImage);
			// The negative padding shifts the end overlay up and left by 5 dp.
			this.overlayImage.setPadding((int)(-5 * scene.displayMetrics.density),(int)(-5 * scene.displayMetrics.density),0,0);
			guoType = (int)(3 * Math.random()) + 1;
			pieceType = 12;
		} else {
			// Family odds are 35% straight (1), 35% family 2, 20% family 3 and 10% cross (41). For
			// example r = 0.8 gives family 3, and then secType = 0.6 gives 33.
			double r = Math.random();
			if (r < 0.35) {
				pieceType = 1;
			} else if (r < 0.7) {
				pieceType = 2;
			} else if (r < 0.9) {
				pieceType = 3;
			} else {
				pieceType = 4;
			}
			
			double secType = Math.random();
			
			switch (pieceType) {
				case 2:
					if( secType < 0.25 ){
						pieceType = 21;
					}else if( secType < 0.5 ){
						pieceType = 22;
					}else if( secType < 0.75 ){
						pieceType = 23;
					}else{
						pieceType = 24;
					}
					break;
				case 3:
					if( secType < 0.25 ){
						pieceType = 31;
					}else if( secType < 0.5 ){
						pieceType = 32;
					}else if( secType < 0.75 ){
						pieceType = 33;
					}else{
						pieceType = 34;
					}
					break;
				case 4:	
					pieceType = 41;
					break;
				default:
					if( secType < 0.5 ){
						pieceType = 11;
					}else{
						pieceType = 12;
					}
					break;
			}
			
			mainImage = new ImageView(scene);
			mainImage.setImageBitmap(getBitmap());
			mainImage.setMinimumWidth((int)(50 * scene.displayMetrics.density));
			mainImage.setMinimumHeight((int)(50 * scene.displayMetrics.density));
			this.addView(mainImage);
			
			if( pieceType < 50 ){
				r = Math.random();
				// Only 5% of pipe cells get a prop overlay: below 0.01 it is the sun (guoType 5),
				// and from 0.01 to 0.05 it is feiliao (guoType 4).
				if (r < 0.05) {
					overlayImage = new ImageView(scene);
					
					if (r < 0.01) {
						guoType = 5;
						overlayImage.setImageResource(R.drawable.prop_sun);
					} else {
						guoType = 4;
						overlayImage.setImageResource(R.drawable.prop_feiliao);
					}
					this.addView(overlayImage);
				}
			}
		}
	}


	/**
	 * Uses flow values of ±1 and ±10. The tile's padding is set to scene.indexToPoint(index)
	 * first, which places the cell inside its parent. Frames come from "a<scene-1><rn><i>", i from
	 * 1 to 4, and run once at 30 ms each on mainImage.
	 */
	public void playAnimation(int flow){
		this.clearAnimation();
		Point cpt = scene.indexToPoint(index);
		setPadding(cpt.x, cpt.y,0,0);
		
		int rotate = 0;
		String rn = "";
		int scaleX = 1;
		int scaleY = 1;
		
		switch (pieceType) {
		case 11:
			rn = "11";
			if (flow == -10){
				rotate = 0;
				scaleY = -1;
			}
			break;
		case 12:

			rn = "11";
			if (flow == -1){
				rotate = 90;
			}else{
				rotate = 270;

			}
		
			break;
		case 21:
			rn = "21";
			if (flow == -1){
				rotate = 270;
				scaleX = -1;
			}
			break;
		case 22:
			rn = "21";
			if (flow == -1){
				rotate = 90;
			}else{
				rotate = 180;

				scaleX = -1;
			}
			break;
		case 23:
			rn = "21";
			if (flow == -10){
				rotate = 180;
			}else{
									
				rotate = 270;
				scaleY = -1;
			}
			break;
		case 24:
			rn = "21";
			if (flow == 1){
				rotate = 270;
			}else{
				rotate = 180;
				scaleY = -1;
			}
			break;
		case 31:
			// For flow 1 the "311" set is used untransformed.
			rn = "311";
			if (flow == 1){
				
			}else if (flow == 10){
				rn = "312";
			}else{

				rn = "312";
				scaleY = -1;
			}
			break;
		case 32:
			if (flow == 10){
				rn = "311";
				rotate = 90;

			}else if (flow == 1){
				rn = "312";
				rotate = 90;

				scaleX = -1;
			}else{
				rn = "312";
				rotate = 90;

			}
			break;
		case 33:
			if (flow == 10){
				rn = "312";
				rotate = 180;
				scaleY = -1;
				
			}else if (flow == -1){
				rn = "311";
				rotate = 180;
			}else{
				rn = "312";
				rotate = 180;
			}
			break;
		case 34:
			if (flow == -10){
				rn = "311";
				rotate = 270;
			}else if (flow == 1){
				rn = "312";
				rotate = 270;
			}else{
				rn = "312";
				rotate = 270;
				scaleX = -1;
			}
			break;
		case 41:
			rn = "41";
			if (flow == -1){
				rotate = 180;
			}else if (flow == -10){
				rotate = 270;
			}else if (flow == 10){
				rotate = 90;
			}else{
				rotate = 0;
			}
			break;
		default:
			break;
		}
		
		Bitmap bitmap = null;
		AnimationDrawable rocketAnimation = new AnimationDrawable();
		rocketAnimation.setOneShot(true);
		for (int i = 1; i < 5; i++) {
			// For example scene 2, pieceType 22, flow -1, frame 2 gives "a122-12".
			String key = "a" + (app.getScene() - 1) + pieceType + flow + i;
			if(scene.bitmapCache.containsKey(key)){
				bitmap = (Bitmap) scene.bitmapCache.get(key);
			}else{
				int imgId = this.getResources().getIdentifier("a"
						+ (((PlumberApp)getContext().getApplicationContext()).getScene() - 1) + rn + i, "drawable",
						((PlumberApp)getContext().getApplicationContext()).getPackageName());
							
				bitmap = BitmapLoader.decodeSampledBitmap(this.getResources(), imgId);
				if ((scaleX != 1) || (scaleY != 1) || (rotate != 0)) {
					bitmap = rotateAndScale(bitmap, rotate, scaleX, scaleY);
				}
				scene.bitmapCache.put(key, bitmap);
			}
			
			rocketAnimation.addFrame(new BitmapDrawable(this.getResources(), bitmap), 30);
		}
		
		mainImage.setImageDrawable(rocketAnimation);		
		rocketAnimation.start();
		
		this.animated = true;
	}
	
	/**
	 * Only pipe cells turn. Each family cycles through its own codes (11↔12, 21→24→21, 31→34→31),
	 * and 41 stays as it is. The redraw then comes from the cache when that turn was seen before.
	 */
	public void rotatePiece() {
		if (kind == 1) {
			switch (pieceType) {
				case 11:
					pieceType = 12;
					break;
				case 12:
					pieceType = 11;
					break;
				case 21:
					pieceType = 22;
					break;
				case 22:
					pieceType = 23;
					break;
				case 23:
					pieceType = 24;
					break;
				case 24:
					pieceType = 21;
					break;
				case 31:
					pieceType = 32;
					break;
				case 32:
					pieceType = 33;
					break;
				case 33:
					pieceType = 34;
					break;
				case 34:
					pieceType = 31;
					break;
			}
			
			
			mainImage.setImageBitmap(getBitmap());
		}
	}
	
	public void onHit(int depth) {
        // Any sun or feiliao piece in the scene forces the full second-hit path straight away.
        hitCount = hitCount + 1;
        
        if( scene.hasType4Piece || scene.hasType5Piece ){
        	hitCount = 2;
        }
        
        if (hitCount == 2) {
                // overlayImage must exist and its drawable must be an AnimationDrawable, or the
                // cast and start fail.
                overlayImage.setImageResource(scene.getResources().getIdentifier("guo_" + guoType, "drawable", scene.getPackageName()));
                ((AnimationDrawable) overlayImage.getDrawable()).start();
                
                // A zero-distance translate acts as a 900 ms timer whose end triggers
                // HitAnimationListener.
                TranslateAnimation animation2 = new TranslateAnimation(0,0,0,0);
                animation2.setDuration(900);
                animation2.setAnimationListener(new HitAnimationListener(this));
                overlayImage.startAnimation(animation2);
                scene.movesUsed = scene.movesUsed + 1;
        } else {
                overlayImage.setImageResource(scene.getResources().getIdentifier("guo_shu_" + guoType, "drawable", scene.getPackageName()));
                ((AnimationDrawable) overlayImage.getDrawable()).start();
        }
        
        Point offset = null;
        int duration = 0;
        String prop = null;
        // Sun takes precedence if both props are present. The offsets are in dp, for example
        // density 2 gives (-30, -60) for the sun.
        if( scene.hasType5Piece ){
        	offset = new Point((int)(-15 * scene.displayMetrics.density), (int)(-30 * scene.displayMetrics.density));
        	duration = 450;
        	prop = "prop_sun_anim";
        }else if ( scene.hasType4Piece ){
        	offset = new Point((int)(-20 * scene.displayMetrics.density), (int)(-20 * scene.displayMetrics.density));
        	duration = 600;
        	prop = "prop_feiliao_anim";
        }
        
        if( prop != null ){
        	propImage = new ImageView(scene);
        	propImage.setImageResource(scene.getResources().getIdentifier(prop, "drawable", scene.getPackageName()));
        	scene.itemLayer.addView(propImage);
        	
        	Point cpt = scene.indexToPoint(index);
        	propImage.setPadding(cpt.x + offset.x, cpt.y + offset.y, 0, 0);
        	
        	((AnimationDrawable) propImage.getDrawable()).start();
        	
        	TranslateAnimation animation3 = new TranslateAnimation(0,0,0,0);
            animation3.setDuration(duration);
            animation3.setAnimationListener(new PanelEndListener(this, propImage));
            propImage.startAnimation(animation3);
        }
        
        // Only the hit at the scene's maximum chain depth, while gameState is 3, finishes the
        // round. The wait is 2200 ms after a second hit, to let the longer overlay play, or 1100
        // ms otherwise.
        if (scene.maxChainDepth == depth) {
                if (scene.gameState == 3) {
                        scene.gameState = 6;
                        
                        int hoverTime = (hitCount == 2) ? 2200 : 1100;
                        TranslateAnimation animation3 = new TranslateAnimation(0,0,0,0);
                        animation3.setDuration(hoverTime);
                        animation3.setAnimationListener(new CompleteListener(this));
                        mainImage.startAnimation(animation3);
                }
        }
	}

}
