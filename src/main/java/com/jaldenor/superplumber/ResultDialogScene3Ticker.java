/*
 * Each run sends tickCount as the star to show and advances the count while the dialog is active.
 * Once the count passes starLevel, no message is sent, so no further tick is queued.
 */
package com.jaldenor.superplumber;

import android.os.Message;

class ResultDialogScene3Ticker implements Runnable {
	final ResultDialogScene3 dialog;

	ResultDialogScene3Ticker(ResultDialogScene3 resultDialog) {
		this.dialog = resultDialog;
	}

	public void run() {
		Message msg = dialog.handler.obtainMessage();
		msg.arg1 = dialog.tickCount;
		msg.what = 1;
		if (dialog.tickCount > dialog.starLevel) {
			dialog.handler.removeCallbacks(dialog.tickRunnable);
		} else {
			if (dialog.active) {
				msg.sendToTarget();
				dialog.tickCount++;
			}
		}
	}
}
