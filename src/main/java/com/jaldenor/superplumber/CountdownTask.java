/*
 * Timer task for the scene's countdown that, only while the window has focus, spends one bonus
 * tick or else subtracts 10 from remaining time and the time bar, then reports to the scene's
 * handler.
 */
package com.jaldenor.superplumber;

import android.os.Message;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final GameActivityScene3 scene;

    CountdownTask(GameActivityScene3 scene) {

        this.scene = scene;
    }

    @Override
    public void run() {
        if ((this.scene.bonus > 0) && (this.scene.hasWindowFocus)) {
            this.scene.bonus = (-1 + this.scene.bonus);
            this.scene.handler.sendEmptyMessage(10005);
        } else if (this.scene.hasWindowFocus) {
            this.scene.remainingTime -= 10;
            this.scene.timeBarEnd -= 10;
            this.scene.handler.sendEmptyMessage(10006);
        }
        // Example: with 5 remaining, one run leaves -5, so message 1 is sent and the timer is
        // stopped instead of sending a progress update.
        if (this.scene.remainingTime >= 0) {
            Message message = new Message();
            message.arg1 = this.scene.remainingTime;
            message.what = 4;
            this.scene.handler.sendMessage(message);
        } else {
            this.scene.handler.sendEmptyMessage(1);
            this.scene.stopTimer();
        }
    }
}
