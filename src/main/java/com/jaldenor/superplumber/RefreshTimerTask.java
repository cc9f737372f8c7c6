/*
 * Timer tick for a scene: while focused it spends one bonus point, or once bonus is gone takes 10
 * off score and time, then posts the score.
 */
package com.jaldenor.superplumber;

import android.os.Message;

import java.util.TimerTask;

//this loop allows game play, runs in background, counts bonus time
class RefreshTimerTask extends TimerTask {
	
	final GameActivityScene6 scene;
	
	RefreshTimerTask(GameActivityScene6 scene) {
		this.scene = scene;
	}
	
	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 4;
		// Without focus neither branch changes anything, yet the current score is still posted.
		if (scene.bonusScore > 0 && scene.hasFocus) {
			scene.bonusScore--;
			scene.handler.sendEmptyMessage(10005);
		} else {
			if (scene.hasFocus) {
				scene.levelScore = scene.levelScore - 10;
				scene.timeLeft -= 10;
				scene.handler.sendEmptyMessage(10006);
			}
		}
		msg.arg1 = scene.levelScore;
		if (scene.levelScore >= 0) {
			scene.handler.sendMessage(msg);
		} else {
			// With no bonus, levelScore 5 becomes -5, so message 1 is sent and the timer stops.
			msg.what = 1;
			scene.stopTimer();
			scene.handler.sendMessage(msg);
		}
	}
}
