/*
 * Timer whose cancel first sends message 5 to the activity's handler, then cancels as usual.
 */
package com.jaldenor.superplumber;

import java.util.Timer;

class GameTimer extends Timer {
	final GameActivity activity;

	GameTimer(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void cancel() {
		activity.handler.sendEmptyMessage(5);
		super.cancel();
	}
}
