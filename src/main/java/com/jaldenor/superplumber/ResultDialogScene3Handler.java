/*
 * Reveals the result stars on this handler's thread, one per message. A message whose what is 1
 * shows the star numbered by arg1, then plays a sound and queues the next tick after 700 ms while
 * the dialog is active. Any message handled after the star for starLevel has shown starts the grow
 * animation.
 */
package com.jaldenor.superplumber;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;

class ResultDialogScene3Handler extends Handler {
	
	final ResultDialogScene3 dialog;
	
	ResultDialogScene3Handler(ResultDialogScene3 dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void handleMessage(Message msg) {
				
		switch(msg.what) {
			
			case 1:
				// An arg1 outside 1 to 3 shows no star but still ticks.
				switch(msg.arg1) {
				case 1:
					dialog.star1Shown = true;
					dialog.star1.setVisibility(View.VISIBLE);
					break;
				case 2:
					dialog.star2Shown = true;
					dialog.star2.setVisibility(View.VISIBLE);
					break;
				case 3:
					dialog.star3Shown = true;
					dialog.star3.setVisibility(View.VISIBLE);
					break;	
				}
				
				if (dialog.active) {
					SoundManager.playSound(R.raw.sound_four);
					dialog.handler.postDelayed(dialog.tickRunnable, 700);
				}
				
				//check if we can start the ANI for an Enabled State
				if (dialog.starLevel == 1 && dialog.star1Shown) {
					dialog.playGrowAnimation();
				} else if (dialog.starLevel == 2 && dialog.star2Shown) {
					dialog.playGrowAnimation();
				} else if (dialog.starLevel == 3 && dialog.star3Shown) {
					dialog.playGrowAnimation();
				}
				break;
				
			
		}			
	}
}
