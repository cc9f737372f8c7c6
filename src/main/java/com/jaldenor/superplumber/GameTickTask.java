/*
 * Timer task for GameActivity: while focused, it spends a bonus tick or subtracts 10 from score
 * and timeLeft.
 */
package com.jaldenor.superplumber;

import android.os.Message;

import java.util.TimerTask;

class GameTickTask extends TimerTask {
	final GameActivity scene;

	GameTickTask(GameActivity scene) {
		this.scene = scene;
	}

	public void run() {
		Message msg = new Message();
		msg.what = 4;
		if ((this.scene.bonus > 0) && (this.scene.windowFocused)) {
			this.scene.bonus -= 1;
			this.scene.handler.sendEmptyMessage(10005);
		} else if (this.scene.windowFocused) {
			this.scene.score -= 10;
			this.scene.timeLeft -= 10;
			this.scene.handler.sendEmptyMessage(10006);
		}
		// One Message is reused, so on timeout only what changes to 1 and arg1 still carries the
		// negative score.
		msg.arg1 = this.scene.score;
		if (this.scene.score >= 0) {
			this.scene.handler.sendMessage(msg);
		} else {
			msg.what = 1;
			this.scene.stopTimer();
			this.scene.handler.sendMessage(msg);
		}
	}
}
