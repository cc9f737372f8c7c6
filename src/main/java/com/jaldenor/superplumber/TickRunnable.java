package com.jaldenor.superplumber;

import android.os.Message;

class TickRunnable implements Runnable {
	final LevelIntroDialog owner;

	TickRunnable(LevelIntroDialog levelIntroDialog) {
		this.owner = levelIntroDialog;
	}

	public void run() {
		Message msg = owner.delayHandler.obtainMessage();
		msg.arg1 = owner.frameIndex;
		msg.what = 1;
		if (owner.frameIndex > owner.starLevel) {
			owner.delayHandler.removeCallbacks(owner.showRunnable);
		} else {
			if (owner.active) {
				msg.sendToTarget();
				owner.frameIndex++;
			}
		}
	}
}
