/*
 * A pipe tile that shows one piece chosen by a numeric state code, and can swap that still image
 * for a short one-shot flow animation. For the still image, the tens digit of the code picks the
 * base drawable "a1<tens>1" and the units digit picks the turn, 0 to 270 degrees in 90-degree
 * steps. For the animation, the flow value can also pick another frame set or a mirror. Every
 * decoded bitmap is stored in the hosting GameActivityScene6's bitmapCache, so tiles with the same
 * code and flow share one bitmap. setiStat changes the code and redraws at once.
 */
package com.jaldenor.superplumber.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jaldenor.superplumber.GameActivityScene6;
import com.jaldenor.superplumber.bitmap.BitmapLoader;

public class PipeView extends ImageView {
	/**
	 * Piece code; the listed values are 11-12, 21-24, 31-34, 41 and 51-54, and any other value
	 * maps to no image.
	 */
	private int state = 0;
	/**
	 * Only the two-argument constructor sets this, and getBitmap and playAnimation cast it to
	 * GameActivityScene6, so the view must be built that way.
	 */
	private Context activity;
	
	public PipeView(Context context) {
		super(context);
	}
	
	public PipeView(Context context, int state){
		this(context);
		this.activity = context;
		this.state = state;
		
		// 50 density-independent pixels, for example density 2.0 gives a minimum of 100 px.
		this.setMinimumWidth((int)(50 * GameActivityScene6.metrics.density));
		this.setMinimumHeight((int)(50 * GameActivityScene6.metrics.density));
		this.setImageBitmap(getBitmap());
	}

	/**
	 * Rotates about the bitmap centre, then scales about the centre; a scale of -1 mirrors that
	 * axis. A null bitmap is returned unchanged, and any other input yields a new filtered bitmap.
	 */
	private Bitmap rotateAndScale(Bitmap bitmap, int rotate, int scaleX, int scaleY){
		if( bitmap != null ){
			Matrix mat = new Matrix();
			mat.postRotate(rotate, bitmap.getWidth()/2f, bitmap.getHeight()/2f);
			mat.postScale(scaleX, scaleY, bitmap.getWidth() / (float) 2, bitmap.getHeight() / (float) 2);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
		}
		return bitmap;
	}
	
	private Bitmap getBitmap() {
		int rotate = 0;
		// Stays empty for codes with no case, and that is what sends getBitmap to the null branch.
		String rn = "";
		switch (state) {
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
			case 51:
				rn = "51";
				break;
			case 52:
				rn = "51";
				rotate = 90;
				break;
			case 53:
				rn = "51";
				rotate = 180;
				break;
			case 54:
				rn = "51";
				rotate = 270;
				break;
		}
		
		Bitmap bitmap = null;
		// Cache key for the static image, for example state 23 gives "a123", which holds the
		// "a121" drawable turned 180 degrees.
		String key = "a1" + state;
		if(((GameActivityScene6)activity).bitmapCache.containsKey(key)){
			bitmap = (Bitmap) ((GameActivityScene6)activity).bitmapCache.get(key);
		}else if( !rn.equals("")){
			int imgId = this.getResources().getIdentifier("a1" + rn, "drawable", this.getContext().getApplicationContext().getPackageName());
			bitmap = BitmapLoader.decodeSampledBitmap(this.getResources(), imgId);
			if( rotate != 0 ){
				bitmap = rotateAndScale(bitmap, rotate, 1, 1);
			}
			
			((GameActivityScene6)activity).bitmapCache.put(key, bitmap);
		}else{
			bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * Builds four frames named "a1<rn><i>" for i from 1 to 4, at 30 ms each, played once so the
	 * last frame stays shown. The transform depends on both state and flow, for example state 22
	 * with flow 1 uses the "21" frames turned 90 degrees, and any other flow mirrors them and
	 * turns them 180.
	 */
	public void playAnimation(int flow){
		this.clearAnimation();
		
		AnimationDrawable rocketAnimation = new AnimationDrawable();
		rocketAnimation.setOneShot(true);
		int rotate = 0;
		
		String rn = "";
		int scaleX = 1;
		int scaleY = 1;
		
		// 匹配图片
		switch (state) {
			case 11:
				rn = "11";
				if( flow == 8 ){
					rotate = 180;
				}
				break;
			case 12:
				rn = "11";
				if( flow == -1 ){
					rotate = 270;
				}else{
					rotate = 90;
				}
				break;
			case 21:
				rn = "21";
				if( flow == 1 ){
					rotate = 270;
					scaleX = -1;
				}
				break;
			case 22:
				rn = "21";
				if( flow == 1){
					rotate = 90;
				}else{
					scaleX = -1;
					rotate = 180;
				}
				break;
			case 23:
				rn = "21";
				if( flow == 8){
					rotate = 180;
				}else{
					scaleY = -1;
					rotate = 270;
				}
				break;
			case 24:
				rn = "21";
				if( flow == -1){
					rotate = 270;
				}else{
					scaleY = -1;
					rotate = 180;
				}
				break;
			case 31:
				// Corner-style codes pick between the "311" and "312" frame sets by flow, for
				// example flow -1 uses "311", flow -8 uses "312", and any other flow uses "312"
				// flipped vertically.
				if( flow == -1 ){
					rn = "311";
				}else if( flow == -8){
					rn = "312";
				}else{
					rn = "312";
					scaleY = -1;
				}
				break;
			case 32:
				if( flow == -1){
					rn = "312";
					scaleX = -1;
					rotate = 90;
				}
				else if( flow == -8){
					rn = "311";
					rotate = 90;
				}else{
					rn = "312";
					rotate = 90;
				}
				break;
			case 33:
				rn = "312";
				if( flow == -8){
					rotate = 180;
					scaleY = -1;
				}else if( flow == 1){	
					rotate = 180;
					rn="311";
				}else{
					rotate = 180;
				}
				break;
			case 34:
				if( flow == 8 ){
					rn = "311";
					rotate = 270;
				}else if( flow == -1){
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
				if( flow == 1 ){
					rotate = 180;
				}else if( flow == 8){
					rotate = 270;
				}else if( flow == -8){
					rotate = 90;
				}
				break;
			case 51:
				rn = "51";
				break;
			case 52:
				rn = "51";
				rotate = 90;
				break;
			case 53:
				rn = "51";
				rotate = 180;
				break;
			case 54:
				rn = "51";
				rotate = 270;
				break;
		}
		
		Bitmap bitmap = null;
		for (int i = 1; i < 5; i++) {
			// The key includes flow and frame number, for example state 22, flow 1, frame 3 gives
			// "a12213", so each direction caches its own transformed frames.
			String key = "a1" + state + flow + i;
			if(((GameActivityScene6)activity).bitmapCache.containsKey(key)){
				bitmap = (Bitmap) ((GameActivityScene6)activity).bitmapCache.get(key);
			}else{
				// The drawable name uses rn rather than state, so rotated codes reuse the base
				// frames and rely on the transform below.
				int imgId = this.getResources().getIdentifier("a1" + rn + i, "drawable",
						this.getContext().getPackageName());
				bitmap = BitmapLoader.decodeSampledBitmap(this.getResources(), imgId);
				
				// Skips the extra bitmap copy when no rotation or mirror is needed.
				if ((scaleX != 1) || (scaleY != 1) || (rotate != 0)) {
					bitmap = rotateAndScale(bitmap, rotate, scaleX, scaleY);
				}
				
				((GameActivityScene6)activity).bitmapCache.put(key, bitmap);
			}
			
			rocketAnimation.addFrame(new BitmapDrawable(this.getResources(), bitmap), 30);
		}
		
		this.setImageDrawable(rocketAnimation);
		rocketAnimation.start();
	}
	
	//得到当前水管状态
	public int getiStat( ){
		return this.state;
	}
	
	//设置当前水管状态
	public void setiStat( int state ){
		// The new static bitmap replaces any running flow animation drawable.
		this.state = state;
		this.setImageBitmap( getBitmap() );
	}
}
