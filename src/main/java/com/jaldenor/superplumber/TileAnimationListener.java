/*
 * Handles the end of a tile animation: in gameState 5 it counts a move, then stops or restarts the
 * timer and updates the moves label, and in every state it hands the tile to the scene's handler.
 */
package com.jaldenor.superplumber;

import android.os.Message;
import android.view.animation.Animation;
import android.widget.ImageView;

class TileAnimationListener implements Animation.AnimationListener {
	private final ImageView tileView;

	final GameActivityScene3 scene;

	TileAnimationListener(GameActivityScene3 scene, ImageView view) {
		this.scene = scene;
		this.tileView = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		if (this.scene.gameState == 5) {
			this.scene.movesUsed = (1 + this.scene.movesUsed);
			// Reaching maxMoves sends message 2 and stops the timer, e.g. with maxMoves 10 the
			// tenth move triggers it.
			if (this.scene.movesUsed >= this.scene.maxMoves) {
				this.scene.handler.sendEmptyMessage(2);
				this.scene.stopTimer();
			} else {
				this.scene.startTimer();
			}
			this.scene.stepText.setText(new StringBuilder(String
					.valueOf(this.scene.movesUsed)).append("/")
					.append(this.scene.maxMoves).toString());

		}

		// Sent 10 ms later in every state, with the tile view as msg.obj.
		Message msg = this.scene.handler.obtainMessage();
		msg.what = 7;
		msg.obj = this.tileView;
		this.scene.handler.sendMessageDelayed(msg, 10L);
	}

}
