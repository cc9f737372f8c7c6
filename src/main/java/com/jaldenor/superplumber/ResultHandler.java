/*
 * Handles DialogResultScene5's messages: what 1, 2 or 3 reveal the matching star with a sound only
 * while windowFocused is set; 1000 sets GameActivityScene5.pendingAction to 1, clears
 * windowFocused and calls finish; 3333 dismisses the scene's dialog. After each message the
 * release animation plays if the star numbered starCount is shown.
 */
package com.jaldenor.superplumber;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;

class ResultHandler extends Handler {
	final DialogResultScene5 scene;

	ResultHandler(DialogResultScene5 scene) {
		this.scene = scene;
	}

	@Override
	public void handleMessage(Message msg) {
		

		if (scene.windowFocused) {
			if (msg.what == 1) {
				scene.star1Shown = true;
				SoundManager.playSound(R.raw.effect_loot_pickup);
				scene.star1.setVisibility(View.VISIBLE);
			}
			if (msg.what == 2) {
				scene.star2Shown = true;
				SoundManager.playSound(R.raw.effect_loot_pickup);
				scene.star2.setVisibility(View.VISIBLE);
			}
			if (msg.what == 3) {
				scene.star3Shown = true;
				SoundManager.playSound(R.raw.effect_loot_pickup);
				scene.star3.setVisibility(View.VISIBLE);
			}
		}
		if (msg.what == 1000) {
			GameActivityScene5.pendingAction = 1;
			scene.windowFocused = false;
			scene.finish();
		}
		if(msg.what == 3333){
			scene.dialog.dismiss();
		}

		// Runs for every message, including 1000 and 3333, not only the star messages.
		if (scene.starCount == 1 && scene.star1Shown) {
			scene.animateRelease();
		}else if ((scene.starCount == 2 && scene.star2Shown)) {
			scene.animateRelease();
		}else if ((scene.starCount == 3 && scene.star3Shown)) {
			scene.animateRelease();
		}

	}
};
