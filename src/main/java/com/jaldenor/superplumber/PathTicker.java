/*
 * Steps the path run: each call sends message 3 with the current pathStart as depth and advances
 * it, until pathStart reaches pathLength + 1.
 */
package com.jaldenor.superplumber;

import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.widget.ImageView;

class PathTicker implements Runnable {
	final GameActivity activity;

	PathTicker(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message message = activity.handler.obtainMessage();
		message.what = 3;
		message.arg1 = activity.pathStart;

		// Ends the run: resets the counter, removes pending tickRunnable posts and reuses the
		// message as code 6; scene 2 also starts a frame animation and waits 140 ms instead of 10.
		if (activity.pathStart == activity.pathLength + 1) {

			// loop has finished, play arrives animation, if needed
			activity.pathStart = 0;
			activity.pauseButton.setEnabled(true);
			activity.handler.removeCallbacks(activity.tickRunnable);
			message.what = 6;
			if (activity.app.scene == 2) {
				activity.handler
						.sendMessageDelayed(message, 140);
				ImageView motionView = (ImageView) activity
						.findViewById(R.id.imageLianhua);
				AnimationDrawable frame = (AnimationDrawable) motionView
						.getDrawable();
				frame.start();
			} else {
				activity.handler.sendMessageDelayed(message, 10);
			}
		} else {
			activity.handler.sendMessage(message);
			activity.pathStart++;
		}
	}
}
