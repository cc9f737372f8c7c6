/*
 * Timer tick for the Xmas game: while focused it spends one bonus point, or else takes 10 off
 * score and time.
 */
package com.jaldenor.superplumber;

import android.os.Message;

import java.util.TimerTask;

//this loop allows game play, runs in background, counts bonus time
class XmasTimerTask extends TimerTask {
	
	final GameActivityXmas activity;
	
	XmasTimerTask(GameActivityXmas activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		// Without focus neither branch changes anything, yet the score is still posted or checked.
		if (activity.bonusScore > 0 && activity.hasFocus) {
			activity.bonusScore--;
			activity.handler.sendEmptyMessage(10005);
		} else {
			if (activity.hasFocus) {
				activity.score = activity.score - 10;
				activity.timeLeft -= 10;
				activity.handler.sendEmptyMessage(10006);
			}
		}
		if (activity.score >= 0) {
			Message msg = new Message();
			msg.arg1 = activity.score;
			msg.what = 4;
			activity.handler.sendMessage(msg);
		} else {
			// With no bonus left, score 5 drops to -5, so message 1 is sent and the timer stopped.
			activity.handler.sendEmptyMessage(1);
			activity.stopTimer();
		}
    }
}
