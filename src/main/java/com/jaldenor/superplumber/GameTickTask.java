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
		if ((this.scene.score > 0) && (this.scene.hasWindowFocus)) {
			GameActivity game = this.scene;
			game.score -= 1;
			this.scene.handler.sendEmptyMessage(10005);
		} else if (this.scene.hasWindowFocus) {
			this.scene.remainingTime -= 10;
			GameActivity game = this.scene;
			game.timeBarEnd -= 10;
			this.scene.handler.sendEmptyMessage(10006);
		}
		msg.arg1 = this.scene.remainingTime;
		if (this.scene.remainingTime >= 0) {
			this.scene.handler.sendMessage(msg);
		} else {
			msg.what = 1;
			this.scene.stopTimer();
			this.scene.handler.sendMessage(msg);
		}
	}
}
