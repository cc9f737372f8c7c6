/*
 * Draws a staged tutorial overlay that dims the screen except for the holes of the current stage.
 * It then draws the hole image over each uncovered hole and a centred hint below the middle.
 * Callers advance the public stage field: stage 0 uncovers hole id 5, stage 1 id 11, and stage 2
 * both ids 21 and 23; any other stage uncovers none. Positions are fixed in the constructor
 * relative to a centred 400 by 200 dp area.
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
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import com.jaldenor.superplumber.R;

import java.util.ArrayList;

public class StageOverlayView extends View {
  Context context;

  Bitmap holeBitmap;
	
  Paint paint;
	
  DisplayMetrics metrics;
	  
  int hole1X, hole1Y, hole2X, hole2Y, hole3X, hole3Y, hole4X, hole4Y;
  
  /**
   * Read on every onDraw; assigning it does not by itself redraw the view.
   */
  public int stage = 0;
  
  /**
   * Ids checked against the stage in onDraw. An id removed from this list stays dimmed and undrawn
   * even during its stage.
   */
  public ArrayList holeIds;
	  
  public StageOverlayView(Context context, DisplayMetrics displayMetrics) {
	super(context);
	
	this.metrics = displayMetrics;
	this.context = context;
	this.paint = new Paint();
	this.paint.setColor(Color.WHITE);
	this.paint.setTextSize(25 * metrics.density);
	this.paint.setTextAlign(Paint.Align.CENTER);
	this.paint.setTypeface(Typeface.SERIF);
	  
	this.holeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.hole);
	
	// With width 1280, height 720 and density 2, the area's left edge is (1280 - 800) / 2 = 240.
	// So hole1X = 240 + 490 = 730 and hole1Y = 160 - 10 = 150.
	this.hole1X = (int)((metrics.widthPixels - 400 * metrics.density) / 2 + 245 * metrics.density);
	this.hole1Y = (int)((metrics.heightPixels - 200 * metrics.density) / 2 - 5 * metrics.density);
	
	this.hole2X = (int)((metrics.widthPixels - 400 * metrics.density) / 2 + 145 * metrics.density);
	this.hole2Y = (int)((metrics.heightPixels - 200 * metrics.density) / 2 + 45 * metrics.density);
	
	this.hole3X = (int)((metrics.widthPixels - 400 * metrics.density) / 2 + 245 * metrics.density);
	this.hole3Y = (int)((metrics.heightPixels - 200 * metrics.density) / 2 + 95 * metrics.density);
	
	this.hole4X = this.hole4X = (int)((metrics.widthPixels - 400 * metrics.density) / 2 + 345 * metrics.density);
	this.hole4Y = (int)((metrics.heightPixels - 200 * metrics.density) / 2 + 95 * metrics.density);
	
	this.holeIds = new ArrayList();
	this.holeIds.add(5);
	this.holeIds.add(11);
	this.holeIds.add(21);
	this.holeIds.add(23);
  }
  
  protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	canvas.save();
		
	// Only the holes belonging to the current stage stay uncovered
	for(int hole:(ArrayList<Integer>) this.holeIds) {
		if((stage == 0) && (hole == 5)) {
			canvas.clipRect(
					new Rect(hole1X, hole1Y, hole1X + holeBitmap.getWidth(), hole1Y + holeBitmap.getHeight()),
					Region.Op.DIFFERENCE);
		}
		else if((stage == 1) && (hole == 11)) {
			canvas.clipRect(
					new Rect(hole2X, hole2Y, hole2X + holeBitmap.getWidth(), hole2Y + holeBitmap.getHeight()),
					Region.Op.DIFFERENCE);
		}
		else if ((stage == 2) && (hole == 21)) {
			canvas.clipRect(
					new Rect(hole3X, hole3Y, hole3X + holeBitmap.getWidth(), hole3Y + holeBitmap.getHeight()),
					Region.Op.DIFFERENCE);
		}
		else if ((stage == 2) && (hole == 23)) {
			canvas.clipRect(
					new Rect(hole4X, hole4Y, hole4X + holeBitmap.getWidth(), hole4Y + holeBitmap.getHeight()),
					Region.Op.DIFFERENCE);
		}
	}
		
	canvas.drawColor(Color.argb(127, 0, 0, 0));
		
	// Restoring drops the hole clip so the bitmaps drawn next land inside the uncovered areas.
	canvas.restore();
	
	for(int hole:(ArrayList<Integer>) this.holeIds) {
		if((stage == 0) && (hole == 5)) {
			canvas.drawBitmap(holeBitmap, hole1X, hole1Y, null);
		}
		else if ((stage == 1) && (hole == 11)) {
			canvas.drawBitmap(holeBitmap, hole2X, hole2Y, null);
		}
		else if((stage == 2) && (hole == 21)) {
			canvas.drawBitmap(holeBitmap, hole3X, hole3Y, null);
		}
		else if((stage == 2) && (hole == 23)) {
			canvas.drawBitmap(holeBitmap, hole4X, hole4Y, null);
		}
	}
		
	if(stage < 2) {
		canvas.drawText(context.getResources().getString(R.string.cracks), metrics.widthPixels / 2, metrics.heightPixels / 2 + 100 * metrics.density, paint);
	}
	else {
		canvas.drawText(context.getResources().getString(R.string.suspicious), metrics.widthPixels / 2, metrics.heightPixels / 2 + 100 * metrics.density, paint);
		canvas.drawText(context.getResources().getString(R.string.data), metrics.widthPixels / 2, metrics.heightPixels / 2 + 130 * metrics.density, paint);
	}
  }
}
