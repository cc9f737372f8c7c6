/*
 * Runs game events on the activity's handler, keyed by message.what, reading and changing the
 * activity's fields directly. Message 2 starts a run by saving the score and spinning the truck
 * frame; message 3 animates one depth of the pipe path and re-posts tickRunnable; message 6 ends
 * the run with the result dialog and star bookkeeping. Other codes drive the timer bar, the menu
 * dialog, restarting or advancing the level, item counters and a self-repeating snow effect.
 */
package com.jaldenor.superplumber;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.jaldenor.superplumber.adapter.BitmapGalleryAdapter;
import com.jaldenor.superplumber.bitmap.SoundManager;
import com.jaldenor.superplumber.tile.PipeTile;

import java.util.Random;
import java.util.Stack;

class GameHandler extends Handler {
	final GameActivity activity;

	GameHandler(GameActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			// Deactivate the gameboard
			activity.gridView.setEnabled(false);

			// Stop truck animation
			activity.finished = false;
			activity.resultDialog = new ResultDialog(activity,
					R.style.DialogSlideAnim2);
			SoundManager.playSound(R.raw.sound_three);
			activity.resultDialog.show();
			break;

		case 2:
			// Prepare the round and then spin the truck before running the
			// path
			activity.gridView.setEnabled(false);
			activity.oldStars = activity.app.getLevelStars(
					activity.app.scene, activity.app.level);
			activity.saveScore();

			// run the animation
			activity.finished = true;
			// 720 * 2 is 1440 degrees, four full turns in one second about the frame view's
			// centre; fill-after holds the end angle, and TruckAnimationListener receives the
			// animation's callbacks.
			RotateAnimation rotate = new RotateAnimation(0, 720 * 2,
					activity.frameView.getWidth() / 2.0f,
					activity.frameView.getHeight() / 2.0f);
			rotate.setDuration(1000);
			rotate.setFillAfter(true);
			rotate.setInterpolator(new AccelerateDecelerateInterpolator());
			rotate.setAnimationListener(new TruckAnimationListener(this));
			activity.frameView.startAnimation(rotate);
			SoundManager.playMusic();
			SoundManager.playSound(R.raw.sound_init);
			break;

		case 3:
			// arg1 is the depth to draw; leg[1] is the grid child index and leg[0] is negated
			// before playFrames. Posting tickRunnable after 140 ms keeps the run stepping.
			Stack<int[]> path = activity.pathAtDepth(message.arg1);
			for (int[] leg : path) {
				PipeTile tile = (PipeTile) activity.gridView.getChildAt(leg[1]);
				tile.playFrames(-leg[0]);
			}
			activity.handler.postDelayed(activity.tickRunnable, 140);
			break;

		case 4:
			activity.timeBar.setProgress(activity.timeLeft);
			// Exact matches only: a value that steps past 3490 or 1740 without landing on it
			// leaves that icon visible.
			if (message.arg1 == 3490) {
				activity.timerIcon3.setVisibility(View.INVISIBLE);
			} else if (message.arg1 == 1740) {
				activity.timerIcon2.setVisibility(View.INVISIBLE);
			} else if (message.arg1 == 0) {
				activity.timerIcon1.setVisibility(View.INVISIBLE);
			}
			break;

		case 6:
			activity.resultDialog = new ResultDialog(activity,
					R.style.DialogSlideAnim2);
			activity.resultDialog.show();
			activity.app.saveSceneLevel();
			int sceneStars = activity.app.getSceneStars(activity.app.scene);
			int stars = 0;
			if (activity.score > 0
					&& activity.score < 1750) {
				stars = 1;
			} else if (activity.score >= 1750
					&& activity.score < 3500) {
				stars = 2;
			} else if (activity.score >= 3500) {
				stars = 3;
			}
			// Replaying never lowers a level's stars, and a score of 0 or less gives 0 here, so
			// the old count is kept. The scene total swaps the old level count for the new:
			// sceneStars 5, oldStars 1, stars 3 gives 5 - 1 + 3 = 7.
			stars = Math.max(stars, activity.oldStars);
			activity.app.setLevelStars(stars);
			activity.app.setSceneStars(stars + (sceneStars - activity.oldStars));
			break;

		case 200001:
			// A new menu dialog is built only when none is showing, and it is not shown while the
			// activity is finishing.
			if (activity.alertDialog == null || !activity.alertDialog.isShowing())
				activity.alertDialog = new GameMenuDialog(activity,
						R.style.DialogSlideAnim, activity.handler);
			if (activity.alertDialog != null
					&& !activity.alertDialog.isShowing()
					&& !activity.isFinishing()) {
				activity.alertDialog.show();
			}
			break;

		case 200002:
			if (activity.alertDialog != null
					&& activity.alertDialog.isShowing()
					&& !activity.isFinishing()) {
				activity.alertDialog.cancel();
				activity.alertDialog = null;
				activity.app.dialogState = 0;
			}
			break;

		case 200003:
			if (activity.alertDialog != null
					&& activity.alertDialog.isShowing()
					&& !activity.isFinishing()) {
				activity.alertDialog.cancel();
				activity.alertDialog = null;
				activity.app.dialogState = 0;
			}
			activity.stopTimer();
			// Restarts the current level: score back to 5010, bonus cleared, board rebuilt with a
			// fresh adapter over the new tiles.
			activity.score = 5010;
			activity.bonus = 0;
			activity.initLevel();
			activity.adapter = new BitmapGalleryAdapter(activity,
					activity.tiles);
			activity.gridView.setAdapter(activity.adapter);
			activity.startTimer();
			break;

		case 6666666:
			activity.item1Button.setClickable(true);
			activity.pauseButton.setClickable(true);
			break;

		case 10005:
			// Shows bonus / 10 + 1, so a bonus of 25 reads 3 and a bonus of 0 reads 1.
			activity.item1Button.setText(new StringBuilder(String
					.valueOf(activity.bonus / 10 + 1)).toString());
			activity.item1Button.setBackgroundResource(R.drawable.the_text_bg);
			break;

		case 10006:
			activity.item1Button.setText("");
			activity.item1Button.setBackgroundResource(R.drawable.timebg);
			break;

		case 7:
			// Starts the frame animation of each view with ids 1000 to 1009 and gives each a first
			// message 8 after a random 2000 to 5999 ms.
			for (int x = 0; x < 10; x++) {
				ImageView iv = (ImageView) activity.effectLayout
						.findViewById(1000 + x);
				AnimationDrawable frame = (AnimationDrawable) iv.getDrawable();
				frame.start();
				Message msg = activity.handler.obtainMessage();
				msg.what = 8;
				msg.arg1 = 1000 + x;
				activity.handler.sendMessageDelayed(msg, new Random()
						.nextInt(4000) + 2000);
			}
			break;
		case 8:
			ImageView snow = (ImageView) activity.effectLayout
					.findViewById(message.arg1);
			int startX = new Random().nextInt(activity.metrics.widthPixels);
			// nextInt(100) gives 0 to 99, so the drift is between -49 and +50 dp; the flake rises
			// from 20 dp below the screen bottom to 90 dp from the top.
			float endX = startX + (50 - new Random().nextInt(100))
					* activity.metrics.density;
			float startY = activity.metrics.heightPixels + 20
					* activity.metrics.density;
			float endY = 90 * activity.metrics.density;
			TranslateAnimation ta = new TranslateAnimation(startX, endX,
					startY, endY);
			int duration = new Random().nextInt(3000) + 4000;
			ta.setDuration(duration);
			Message msg = activity.handler.obtainMessage();
			msg.what = 8;
			msg.arg1 = message.arg1;
			snow.startAnimation(ta);
			// Message 8 reposts itself with the same delay as the animation, so each flake loops
			// until its messages are removed.
			activity.handler.sendMessageDelayed(msg, duration);
			break;

		case 100000:
			activity.stopTimer();
			activity.score = 5010;
			activity.app.level++;
			activity.initLevel();
			activity.adapter = new BitmapGalleryAdapter(activity,
					activity.tiles);
			activity.gridView.setAdapter(activity.adapter);
			activity.startTimer();
			activity.resultDialog.dismiss();
			break;

		case 100001:
			switch (message.arg1) {
			case 16001:
				// Each purchase adds 5 and reselects the counter image named by appending that
				// count to img_daoju.
				activity.app.setPauseTime(activity.app.getPauseTime() + 5);
				activity.item1View.setBackgroundResource(activity
						.getImageId("img_daoju", activity.app.getPauseTime()));
				break;
			case 16002:
				activity.app.setHelpTimes(activity.app.getHelpTimes() + 5);
				activity.item2View.setBackgroundResource(activity
						.getImageId("img_daoju", activity.app.getHelpTimes()));
				break;
			}
			break;

		}
	}
}
