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
			activity.board.setEnabled(false);

			// Stop truck animation
			activity.rotating = false;
			activity.resultDialog = new ResultDialog(activity,
					R.style.DialogSlideAnim2);
			SoundManager.playSound(R.raw.sound_three);
			activity.resultDialog.show();
			break;

		case 2:
			// Prepare the round and then spin the truck before running the
			// path
			activity.board.setEnabled(false);
			activity.startMoves = activity.state.computeStartMoves(
					activity.state.mode, activity.state.level);
			activity.prepareRound();

			// run the animation
			activity.rotating = true;
			RotateAnimation rotate = new RotateAnimation(0, 720 * 2,
					activity.truck.getWidth() / 2.0f,
					activity.truck.getHeight() / 2.0f);
			rotate.setDuration(1000);
			rotate.setFillAfter(true);
			rotate.setInterpolator(new AccelerateDecelerateInterpolator());
			rotate.setAnimationListener(new TruckAnimationListener(this));
			activity.truck.startAnimation(rotate);
			SoundManager.playMusic();
			SoundManager.playSound(R.raw.sound_init);
			break;

		case 3:
			Stack<int[]> path = activity.getPathTiles(message.arg1);
			for (int[] leg : path) {
				PipeTile tile = (PipeTile) activity.board.getChildAt(leg[1]);
				tile.playFrames(-leg[0]);
			}
			activity.handler.postDelayed(activity.pathRunnable, 140);
			break;

		case 4:
			activity.progressBar.setProgress(activity.progressValue);
			if (message.arg1 == 3490) {
				activity.thirdStar.setVisibility(View.INVISIBLE);
			} else if (message.arg1 == 1740) {
				activity.secondStar.setVisibility(View.INVISIBLE);
			} else if (message.arg1 == 0) {
				activity.firstStar.setVisibility(View.INVISIBLE);
			}
			break;

		case 6:
			activity.resultDialog = new ResultDialog(activity,
					R.style.DialogSlideAnim2);
			activity.resultDialog.show();
			activity.state.resetRound();
			int finished = activity.state.countMoves(activity.state.mode);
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
			activity.state.setStars(stars);
			activity.state.setBonus(stars + (finished - activity.startMoves));
			break;

		case 200001:
			activity.gameMenuDialog = new GameMenuDialog(activity,
					R.style.DialogSlideAnim, activity.handler);
			if (activity.gameMenuDialog != null
					&& !activity.gameMenuDialog.isShowing()
					&& !activity.isFinishing()) {
				activity.gameMenuDialog.show();
			}
			break;

		case 200002:
			if (activity.gameMenuDialog != null
					&& activity.gameMenuDialog.isShowing()
					&& !activity.isFinishing()) {
				activity.gameMenuDialog.cancel();
				activity.gameMenuDialog = null;
				activity.state.popupState = 0;
			}
			break;

		case 200003:
			if (activity.gameMenuDialog != null
					&& activity.gameMenuDialog.isShowing()
					&& !activity.isFinishing()) {
				activity.gameMenuDialog.cancel();
				activity.gameMenuDialog = null;
				activity.state.popupState = 0;
			}
			activity.clearBoard();
			activity.score = 5010;
			activity.countdownValue = 0;
			activity.loadLevel();
			activity.adapter = new BitmapGalleryAdapter(activity,
					activity.tileStates);
			activity.board.setAdapter(activity.adapter);
			activity.updateLevelView();
			break;

		case 6666666:
			activity.countdownView.setClickable(true);
			activity.pauseButton.setClickable(true);
			break;

		case 10005:
			activity.countdownView.setText(new StringBuilder(String
					.valueOf(activity.countdownValue / 10 + 1)).toString());
			activity.countdownView.setBackgroundResource(R.drawable.the_text_bg);
			break;

		case 10006:
			activity.countdownView.setText("");
			activity.countdownView.setBackgroundResource(R.drawable.timebg);
			break;

		case 7:
			for (int x = 0; x < 10; x++) {
				ImageView iv = (ImageView) activity.rootLayout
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
			ImageView snow = (ImageView) activity.rootLayout
					.findViewById(message.arg1);
			int startX = new Random().nextInt(activity.metrics.widthPixels);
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
			activity.handler.sendMessageDelayed(msg, duration);
			break;

		case 100000:
			activity.clearBoard();
			activity.score = 5010;
			activity.state.level++;
			activity.loadLevel();
			activity.adapter = new BitmapGalleryAdapter(activity,
					activity.tileStates);
			activity.board.setAdapter(activity.adapter);
			activity.updateLevelView();
			activity.resultDialog.dismiss();
			break;

		case 100001:
			switch (message.arg1) {
			case 16001:
				int one1 = activity.state.getItemOne();
				one1 += 5;
				activity.state.setItemOne(one1);
				activity.itemOneView.setBackgroundResource(activity
						.getDrawableId("img_daoju", activity.state.getItemOne()));
				break;
			case 16002:
				int two1 = activity.state.getItemTwo();
				two1 += 5;
				activity.state.setItemTwo(two1);
				activity.itemTwoView.setBackgroundResource(activity
						.getDrawableId("img_daoju", activity.state.getItemTwo()));
				break;
			}
			break;

		}
	}
}
