/*
 * Draws a tutorial overlay that dims the whole screen with half-transparent black, except for one
 * or more rectangular holes, then paints hole images and localized hint text over them. The
 * constructor decodes five hole bitmaps and works out every hole and text position once from the
 * display metrics. onDraw picks a layout by mode: 1 shows three holes, 6 and 2 show one each, and
 * any other mode draws nothing. Text sizes and offsets depend on the device language captured at
 * construction, with English and Japanese having their own values and all other languages sharing
 * one set.
 */
package com.jaldenor.superplumber.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.View;

import com.jaldenor.superplumber.R;

import java.util.Locale;

public class LevelOverlayView extends View {
	Context context;
	
	Bitmap bitmapOne, bitmapTwo, bitmapThree, bitmapFour, bitmapFive;
	
	Paint paint;
	
	/**
	 * Read once in the constructor, so a later locale change does not alter the layout of this
	 * view.
	 */
	private String language;
	
	DisplayMetrics metrics;
	
	
	/**
	 * Top-left pixel corners of the hole images. Each clipped rectangle is this corner plus the
	 * size of the bitmap drawn there.
	 */
	int hole1X, hole1Y, hole2X, hole2Y, hole3X, hole3Y;
	int hole4X, hole4Y;
	int hole5X, hole5Y;
	
	/**
	 * Top of a 200dp-tall area centred vertically on the screen; every hole and text y position is
	 * an offset from it.
	 */
	int topY;
	/**
	 * Anchor for the hint text in modes 1 and 2. The paint keeps its default left alignment, so
	 * this is where the text starts, shifted by small per-language offsets.
	 */
	int textRightX, textY;
	
	int mode;
	
	public LevelOverlayView(Context context, DisplayMetrics displayMetrics, int mode) {
		super(context);
	  
		this.context = context;
		this.language = Locale.getDefault().getLanguage();
		this.paint = new Paint();
	  
		this.mode = mode;
		metrics = displayMetrics;
		
		// With heightPixels 720 and density 2, topY = (720 - 400) / 2 = 160, so hole1Y becomes 160
		// + 40 = 200.
		this.topY = (int) ((metrics.heightPixels - 200 * metrics.density) / 2);
		
		// Initial size. The mode 1 fallback language branch sets no size, so it draws with
		// whatever size the paint holds, which is this value unless another branch ran before.
		this.paint.setTextSize(25 * metrics.density);
		this.paint.setColor(Color.WHITE);
	  
		bitmapOne = BitmapFactory.decodeResource(this.getResources(), R.drawable.hole_level1);
		bitmapTwo = BitmapFactory.decodeResource(this.getResources(), R.drawable.hole_level2);
	  	bitmapThree = BitmapFactory.decodeResource(this.getResources(), R.drawable.hole_level3);
		bitmapFour = BitmapFactory.decodeResource(this.getResources(), R.drawable.hole_level4);
		bitmapFive = BitmapFactory.decodeResource(this.getResources(), R.drawable.hole_level5);
		
		// widthPixels / 2 is integer division done before the density scaling. With width 1280 and
		// density 2, hole1X = 640 - 460 = 180 and hole2X = 640 + 70 = 710.
		this.hole1X = (int)(metrics.widthPixels / 2 - 230 * metrics.density);
		this.hole1Y = (int)(topY + 20 * metrics.density);
		this.hole2X = (int)(metrics.widthPixels / 2 + 35 * metrics.density);
		this.hole2Y = (int)(topY - 3 * metrics.density);
		this.hole3X = (int)(metrics.widthPixels / 2 - 230 * metrics.density);
		this.hole3Y = (int)(topY + 142 * metrics.density);
		this.textRightX = (int)(metrics.widthPixels / 2 + 95 * metrics.density);
		this.textY = (int)(topY + 50 * metrics.density);
		this.hole4X = (int)(metrics.widthPixels / 2 - 35 * metrics.density);
		this.hole4Y = (int)(topY + 20 * metrics.density);
		this.hole5X = (int)(metrics.widthPixels / 2 + 35 * metrics.density);
		this.hole5Y = (int)(topY + 80 * metrics.density);
	}
  
	/**
	 * Order matters: save, clip out each hole with DIFFERENCE, fill with dim black, restore, and
	 * only then draw the bitmaps and text. Drawing them before restore would leave the hole areas
	 * clipped away.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		
		if(mode == 1) {
			canvas.clipRect(
					new Rect(hole1X, hole1Y, hole1X + bitmapOne.getWidth(), hole1Y + bitmapOne.getHeight()),
					Region.Op.DIFFERENCE);
			
			canvas.clipRect(
					new Rect(hole2X, hole2Y, hole2X + bitmapTwo.getWidth(), hole2Y + bitmapTwo.getHeight()),
					Region.Op.DIFFERENCE);
			
			canvas.clipRect(
					new Rect(hole3X, hole3Y, hole3X + bitmapThree.getWidth(), hole3Y + bitmapThree.getHeight()),
					Region.Op.DIFFERENCE);
			
			// Alpha 127 is about half opacity, so the screen behind stays visible but darkened
			// outside the holes.
			canvas.drawColor(Color.argb(127, 0, 0, 0));
			
			canvas.restore();
			
			canvas.drawBitmap(bitmapOne, hole1X, hole1Y, null);
			
			canvas.drawBitmap(bitmapTwo, hole2X, hole2Y, null);
			
			canvas.drawBitmap(bitmapThree,hole3X, hole3Y, null);
			
			// Text sizes and offsets are tuned per language
			if(this.language.equals("en")) {
				// English uses a different text size for each label. The size is set again before
				// each drawText because the one paint is shared.
				this.paint.setTextSize(16 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button1), hole1X + 44 * metrics.density, hole1Y + 35 * metrics.density, paint);
				this.paint.setTextSize(20 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button2), hole2X + 110 * metrics.density, hole2Y + 58 * metrics.density, paint);
				this.paint.setTextSize(15 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button3), hole3X + 42 * metrics.density, hole3Y + 38 * metrics.density, paint);
				this.paint.setTextSize(20 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button5), textRightX - 25 * metrics.density, textY + 69 * metrics.density, paint);
				this.paint.setTextSize(12 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.nextTip), textRightX - 30 * metrics.density, textY + 120 * metrics.density, paint);
			}
			else if(this.language.equals("ja")) {
				this.paint.setTextSize(25 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button1), hole1X + 55 * metrics.density, hole1Y + 35 * metrics.density, paint);
				canvas.drawText(context.getResources().getString(R.string.button2), hole2X + 110 * metrics.density, hole2Y + 58 * metrics.density, paint);
				this.paint.setTextSize(12 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button3), hole3X + 40 * metrics.density, hole3Y + 35 * metrics.density, paint);
				this.paint.setTextSize(20 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button5), textRightX - 5 * metrics.density, textY + 69 * metrics.density, paint);
				canvas.drawText(context.getResources().getString(R.string.nextTip), textRightX - 10 * metrics.density, textY + 125 * metrics.density, paint);
			}
			else {
				canvas.drawText(context.getResources().getString(R.string.button1), hole1X + 55 * metrics.density, hole1Y + 35 * metrics.density, paint);
				canvas.drawText(context.getResources().getString(R.string.button2), hole2X + 110 * metrics.density, hole2Y + 58 * metrics.density, paint);
				canvas.drawText(context.getResources().getString(R.string.button3), hole3X + 55 * metrics.density, hole3Y + 39 * metrics.density, paint);
				canvas.drawText(context.getResources().getString(R.string.button5), textRightX - 5 * metrics.density, textY + 69 * metrics.density, paint);
				canvas.drawText(context.getResources().getString(R.string.nextTip), textRightX  - 0 * metrics.density, textY + 125 * metrics.density, paint);
			}
		}
		else if (mode == 6) {
			// Mode 6 cuts the hole at the hole4 position using bitmapFive's size, which matches
			// the bitmap drawn there.
			canvas.clipRect(new Rect(hole4X, hole4Y, hole4X + bitmapFive.getWidth(), hole4Y + bitmapFive.getHeight()), Region.Op.DIFFERENCE);
			
			canvas.drawColor(Color.argb(127, 0, 0, 0));
			
			canvas.restore();
			
			canvas.drawBitmap(bitmapFive,hole4X, hole4Y, null);
			
			if(this.language.equals("en")) {
				this.paint.setTextSize(15 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button4), hole4X + 52 * metrics.density, hole4Y + 47 * metrics.density, paint);
			}
			else if (this.language.equals("ja")) {
				this.paint.setTextSize(15 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button4), hole4X + 52 * metrics.density, hole4Y + 47 * metrics.density, paint);
			}
			else {
				// Languages other than English and Japanese use a larger size and a 10dp wider
				// offset for this label.
				this.paint.setTextSize(18 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button4), hole4X + 62 * metrics.density, hole4Y + 47 * metrics.density, paint);
			}
		}
		else if (mode == 2) {
			// Mode 2 pairs bitmapFour with the hole5 position and draws its hint text from the
			// textRightX and textY anchor.
			canvas.clipRect(new Rect(hole5X, hole5Y, hole5X + bitmapFour.getWidth(), hole5Y + bitmapFour.getHeight()), Region.Op.DIFFERENCE);
			
			canvas.drawColor(Color.argb(127, 0, 0, 0));
			
			canvas.restore();
			
			canvas.drawBitmap(bitmapFour,hole5X, hole5Y, null);
			
			if(this.language.equals("en")) {
				this.paint.setTextSize(20 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button9), textRightX - 10 * metrics.density, textY + 67 * metrics.density, paint);
				this.paint.setTextSize(12 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.nextTip), textRightX - 32 * metrics.density, textY + 119 * metrics.density, paint);
			}
			else if (this.language.equals("ja")) {
				this.paint.setTextSize(20 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button9), textRightX - 20 * metrics.density, textY + 67 * metrics.density, paint);
				canvas.drawText(context.getResources().getString(R.string.nextTip), textRightX - 12 * metrics.density, textY + 123 * metrics.density, paint);
			}
			else {
				this.paint.setTextSize(20 * metrics.density);
				canvas.drawText(context.getResources().getString(R.string.button9), textRightX + 5 * metrics.density, textY + 67 * metrics.density, paint);
				canvas.drawText(context.getResources().getString(R.string.nextTip), textRightX - 0 * metrics.density, textY + 123 * metrics.density, paint);
			}
		}
	}
}
