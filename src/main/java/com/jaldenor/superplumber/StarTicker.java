/*
 * Sends the current tick to the dialog's handler as a star message and advances tick, but only
 * while the dialog is active; once tick passes starsNeeded it removes pending ticker callbacks
 * instead.
 */
package com.jaldenor.superplumber;

import android.os.Message;

class StarTicker implements Runnable {
	final BonusDialog dialog;

	StarTicker(BonusDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		Message message = dialog.handler.obtainMessage();
		message.arg1 = dialog.tick;
		message.what = 1;
		if (dialog.tick > dialog.starsNeeded) {
			dialog.handler.removeCallbacks(dialog.ticker);
		} else {
			if (dialog.active) {
				message.sendToTarget();
				dialog.tick++;
			}
		}
	}
}
