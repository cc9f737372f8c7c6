/*
 * Reveals the BonusDialog's stars one at a time on the handler's thread. Each message with what 1
 * shows the star numbered by arg1 and, while the dialog is active, plays a sound and reposts the
 * ticker 700 ms later, so StarTicker and this handler drive each other.
 */
package com.jaldenor.superplumber;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;

class StarHandler extends Handler {
	final BonusDialog dialog;

	StarHandler(BonusDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			switch (message.arg1) {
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
			default:
			}

			if (dialog.active) {
				SoundManager.playSound(R.raw.sound_four);
				dialog.handler.postDelayed(dialog.ticker, 700);
			}

			// Once the last needed star is shown, such as starsNeeded 2 after arg1 2, the pop
			// animation plays.
			if (dialog.starsNeeded == 1 && dialog.star1Shown) {
				dialog.playPopAnimation();
			} else if (dialog.starsNeeded == 2 && dialog.star2Shown) {
				dialog.playPopAnimation();
			} else if (dialog.starsNeeded == 3 && dialog.star3Shown) {
				dialog.playPopAnimation();
			}
			break;
		default:
		}
	}
}
