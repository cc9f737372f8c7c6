/*
 * Turns a tap on the board into a tile rotation. On a finger-down event it finds the grid child
 * under the touch, applies the tutorial overlay rules, advances that tile's state code in the
 * activity's tiles array, redraws the PipeTile and calls checkStart. Every event is consumed,
 * including releases and taps that hit no tile.
 */
package com.jaldenor.superplumber;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.overlay.StartOverlayView;
import com.jaldenor.superplumber.tile.PipeTile;

class GameBoardTouchListener implements View.OnTouchListener {
	final GameActivity activity;

	GameBoardTouchListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = -1;
			int count = activity.gridView.getChildCount();
			// getHitRect gives each child's bounds in the grid's coordinates, so the touch point
			// is expected in that space; the first child containing it wins.
			for (int i = 0; i < count; i++) {
				Rect rect = new Rect();
				View child = activity.gridView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					position = i;
					break;
				}
			}

			if (position >= 0 && position != count) {
				// While the overlay with id 2000 exists, only tiles listed in holeIds respond;
				// each accepted tap drops that hole, and the tap on the last hole removes the
				// overlay itself.
				StartOverlayView overlay = (StartOverlayView) activity
						.findViewById(2000);
				if (overlay != null) {
					if (overlay.holeIds.contains(position)) {
						if (overlay.holeIds.size() > 1) {
							// The Integer cast makes this remove the matching value, not an entry
							// at index position.
							overlay.holeIds.remove((Integer) position);
						} else {
							activity.boardLayout.removeView(overlay);
						}
					} else {
						return true;
					}
				}

				PipeTile tile = (PipeTile) activity.gridView
						.getChildAt(position);
				SoundManager.playSound(R.raw.sound_one);

				// rotate tile state
				switch (activity.tiles[position]) {
				case 11:
					activity.tiles[position] = 12;
					break;
				case 12:
					activity.tiles[position] = 11;
					break;
				case 21:
					activity.tiles[position] = 22;
					break;
				case 22:
					activity.tiles[position] = 23;
					break;
				case 23:
					activity.tiles[position] = 24;
					break;
				case 24:
					activity.tiles[position] = 21;
					break;
				case 31:
					activity.tiles[position] = 32;
					break;
				case 32:
					activity.tiles[position] = 33;
					break;
				case 33:
					activity.tiles[position] = 34;
					break;
				case 34:
					activity.tiles[position] = 31;
					break;
				case 41:
					activity.tiles[position] = 41;
					break;
				case 51:
					activity.tiles[position] = 52;
					break;
				case 52:
					activity.tiles[position] = 53;
					break;
				case 53:
					activity.tiles[position] = 54;
					break;
				case 54:
					activity.tiles[position] = 51;
					break;
				}

				// update the tile image with new state
				tile.setiStat(activity.tiles[position]);

				// update the truck path to reflect new board state
				activity.checkStart();
			}
		}
		return true;
	}
}
