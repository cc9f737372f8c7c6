/*
 * Turns touches on the pipe grid into tile swaps, made either by tapping two tiles or by dragging
 * one tile onto another. ACTION_DOWN hit-tests each grid child and records the selection in
 * scene.lastSelection, scene.tapCount and scene.canDrag. ACTION_MOVE then builds a floating
 * PipeView that follows the finger. ACTION_UP swaps the scene.tiles entries, refreshes both
 * PipeViews and calls checkWin. While the StageOverlayView with id 2001 is attached, scene.stage
 * limits which tile index each step accepts.
 */
package com.jaldenor.superplumber;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.tile.PipeView;
import com.jaldenor.superplumber.overlay.StageOverlayView;

/**
 * The listener for touches on the game board.
 */
class BoardTouchListener implements View.OnTouchListener {
	final GameActivityScene6 scene;
	
	/**
	 * Create a new Board Listener
	 * @param scene The game scene
	 */
	BoardTouchListener(GameActivityScene6 scene) {
		this.scene = scene;
	}
	
	///////////////////////////////////////////////////////////////
	//EVENTS
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		//@formatter:off
		int x = (int) event.getX();
		int y = (int) event.getY();
		int total = scene.gridView.getChildCount();
        // Never changes, so any path that falls out of the switch returns false; only the early
        // returns inside the ACTION_DOWN hit loop return true.
        boolean handled = false;
        // This is null once the overlay has been removed from boardLayout, and that turns off
        // every stage check below.
        StageOverlayView helper = (StageOverlayView)scene.findViewById(2001);
        switch(event.getAction()) {
        	case MotionEvent.ACTION_DOWN:
            {
            	// Each press first turns dragging off. Only a first tap that reaches the end of
            	// its branch, with the stage neither 1 nor 2, turns it back on.
            	scene.canDrag = false;
                //see if a pipe part was tapped
        		for(int i = 0; i < total; i++) {
            	    Rect hit = new Rect();
            	    scene.gridView.getChildAt(i).getHitRect(hit);
            	    if (hit.contains(x, y)) {
            	    	scene.tapCount++;
            	    	if (helper != null) {
            	    		// Stage gate: stage 0 accepts only tile 5, stage 1 only tile 11, and
            	    		// stages 2 and 3 only tile 21; any other tile swallows the press.
            	    		// Stage 1 keeps the raised tapCount, so its accepted tap goes to the
            	    		// swap branch with the tile 5 selection.
            	    		if ((scene.stage == 0 && i != 5) || 
            	    			(scene.stage == 1 && i != 11) ||
            	    			(scene.stage == 2 && i != 21) ||
            	    			(scene.stage == 3 && i != 21)) {
            	    			if (scene.stage != 1) scene.tapCount = 0;
            	    			return true;
            	    		} else if (scene.stage == 0) {
            	    			helper.holeIds.remove(Integer.valueOf(5));
            	    			scene.stage = 1;
            	    			scene.cursorView.clearAnimation();
            	    			scene.boardLayout.removeView(scene.cursorView);
            	    			scene.showHintBottom();
            	    			helper.stage = scene.stage;
            	    		} else if (scene.stage == 1) {
            	    			helper.holeIds.remove(Integer.valueOf(i));
            	    			scene.stage = 2;
            	    			helper.stage = scene.stage;
            	    			scene.startHintAnimation();
            	    		} else if (scene.stage == 2) {
            	    			scene.stage = 3;
            	    		}
            	    	}
            	    	SoundManager.playSound(R.raw.sound_one);
            	    	if (scene.tapCount == 1) {
	                	    	scene.lastSelection = i;
	                	    	if (scene.stage != 2) {
		                	    	scene.selectionView.setVisibility(View.VISIBLE);
		                	    	// Places the selection frame on the tapped cell, eight cells
		                	    	// per row in 50dp steps; for i = 11 at density 2 that is
		                	    	// column 3, row 1, so left = offsetX + 300 and top = offsetY +
		                	    	// 100.
		                	    	scene.selectionView.setPadding((int)(scene.offsetX + (i % 8) * 50 * GameActivityScene6.metrics.density),
		                	    			(int)(scene.offsetY + (i / 8) * 50 * GameActivityScene6.metrics.density), 50, 50);	
	                	    	}
	                	    	// Stages 1 and 2 stop here with dragging still off, so those steps
	                	    	// can only be done by tapping. Otherwise the break below leaves
	                	    	// just the hit loop, and onTouch returns false.
	                	    	if (scene.stage == 1 || scene.stage == 2) return true;
	                	    	scene.canDrag = true;
	                	    	break;
	                	} else {
		                	    if(i>=0 && total!=i){
		                	    	// Swaps the model values first, then pushes both into their
		                	    	// PipeViews so the display matches before checkWin runs.
		                	    	// Tapping the selected tile again swaps it with itself.
		                	    	int temp = scene.tiles[i];
		                	    	scene.tiles[i] = scene.tiles[scene.lastSelection];
		                	    	scene.tiles[scene.lastSelection] = temp;
		
		                	    	((PipeView)scene.gridView.getChildAt(i)).setiStat(scene.tiles[i]);
		                	    	((PipeView)scene.gridView.getChildAt(scene.lastSelection)).setiStat(scene.tiles[scene.lastSelection]);		
		                	    	scene.checkWin();
		                	    }
		                	    scene.lastSelection = -1;
		                	    scene.tapCount=0;
		                	    scene.selectionView.setVisibility(View.GONE);
	                	}
	            	    return true;
            	    }
            	}
            }
            break;
            case MotionEvent.ACTION_UP:
            	int drop = -1;
            	//if touch is on a pipe
        		for(int i = 0; i < total; i++) {
            	    Rect hit = new Rect();
            	    scene.gridView.getChildAt(i).getHitRect(hit);
            	    if (hit.contains(x, y)) {
            	    	drop = i;
            	    	break;
            	    }
            	}
        		// An UP without a started drag changes nothing, so a first-tap selection stays in
        		// place for the second tap.
        		if (scene.dragging && scene.canDrag) {
        				if (scene.dragView == null) {
        					//do nothing
        				} else {
        					if (helper != null) {
	        					// While the overlay is up, only a drop on tile 23 counts, and it
	        					// also removes the cursor and the overlay. Any other target is
	        					// forced to -1, so the pipe goes back.
	        					if (drop == 23) {
	        						scene.cursorView.clearAnimation();
	        						scene.boardLayout.removeView(scene.cursorView);
	        						scene.boardLayout.removeView(helper);
	        						scene.cursorView = null;
	        					} else drop = -1;
        					}
		        			if(drop>=0 && total!=drop){
		        				int temp = scene.tiles[drop];
		        				scene.tiles[drop] = scene.tiles[scene.lastSelection];
		        				scene.tiles[scene.lastSelection] = temp;
		        				SoundManager.playSound(R.raw.sound_one);
		        				((PipeView)scene.gridView.getChildAt(drop)).setiStat(scene.tiles[drop]);
			        	    	((PipeView)scene.gridView.getChildAt(scene.lastSelection)).setiStat(scene.tiles[scene.lastSelection]);			        				
		        				scene.checkWin();
		        			} else { 
		        				//set stat to return pipe to original position
		        				((PipeView)scene.gridView.getChildAt(scene.lastSelection)).setiStat(scene.tiles[scene.lastSelection]);
		        			}
        				}
						// Runs after every finished drag, even with no dragView, so the next press
						// starts with no selection.
						scene.boardLayout.removeView(scene.dragView);
						scene.dragView = null;
						scene.lastSelection = -1;
						scene.tapCount = 0;
						scene.dragging = false;
        		}
				break;
			case MotionEvent.ACTION_MOVE:
				if (scene.canDrag) {
					// The first move after a selection creates the floating copy and blanks the
					// source view with status 0, while scene.tiles keeps the real value. Setting
					// dragging stops this block from running again.
					if (scene.lastSelection > -1 && !scene.dragging) {
						scene.dragView = new PipeView(scene, (((PipeView)scene.gridView.getChildAt(scene.lastSelection)).getiStat()));
			    	    scene.boardLayout.addView(scene.dragView);	
			    	    // Centres a 50dp cell on the finger. With density 2, x = 300, offsetX = 20
			    	    // and widthPixels = 1080: left is 20 + 300 - 50 = 270, right is 1080 - 300
			    	    // - 20 - 50 = 710, leaving 100 px for the pipe.
			    	    scene.dragView.setPadding((int)(scene.offsetX+x-scene.metrics.density*50/2),
                	    		(int)(scene.offsetY+y-scene.metrics.density*50/2),
                	    		(int)(scene.metrics.widthPixels-x-scene.offsetX-scene.metrics.density*50/2), 
                	    		(int)(scene.metrics.heightPixels-y-scene.offsetY-scene.metrics.density*50/2));
				    	((PipeView)scene.gridView.getChildAt(scene.lastSelection)).setiStat(0);	
				    	scene.dragging = true;
				    	scene.selectionView.setVisibility(View.GONE);
					}
					if (scene.dragView != null) {
						scene.dragView.setPadding((int)(scene.offsetX+x-scene.metrics.density*50/2),
                	    		(int)(scene.offsetY+y-scene.metrics.density*50/2),
                	    		(int)(scene.metrics.widthPixels-x-scene.offsetX-scene.metrics.density*50/2), 
                	    		(int)(scene.metrics.heightPixels-y-scene.offsetY-scene.metrics.density*50/2));
					}

				}
				break;
		}
		//@formatter:on
        return handled;
	}
}
