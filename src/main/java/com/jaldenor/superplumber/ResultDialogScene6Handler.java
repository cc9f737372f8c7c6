/*
 * Runs the star reveal of the scene 6 result dialog on the handler's thread: a message with what 1
 * names a star in arg1 and makes that star visible. While the dialog is active, it plays a pickup
 * sound and reposts the ticker 700 ms later. Once the star equal to starLevel is shown, the
 * release animation starts.
 */
package com.jaldenor.superplumber;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jaldenor.superplumber.bitmap.SoundManager;

class ResultDialogScene6Handler extends Handler{
	final ResultDialogScene6 dialog;

	ResultDialogScene6Handler(ResultDialogScene6 resultDialog) {
		this.dialog = resultDialog;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			switch (msg.arg1) {// 当前星数
			case 1:// 显示第一星
				dialog.star1Shown = true;
				dialog.star1.setVisibility(View.VISIBLE);
				break;
			case 2:// 显示第二星
				dialog.star2Shown = true;
				dialog.star2.setVisibility(View.VISIBLE);

				break;
			case 3:// 显示第三星
				dialog.star3Shown = true;
				dialog.star3.setVisibility(View.VISIBLE);

				break;

			}
			if (dialog.active) {
				SoundManager.playSound(R.raw.effect_loot_pickup);
				dialog.handler.postDelayed(dialog.tickRunnable, 700);
			}

			// With starLevel 2, the message for star 1 starts nothing; the message for star 2
			// starts the animation.
			if (dialog.starLevel == 1 && dialog.star1Shown) {// 如果star只有一颗，且star1已经显示完毕，则播放动画
				dialog.playReleaseAnimation();
				break;
			}
			if (dialog.starLevel == 2 && dialog.star2Shown) {// 如果star有两颗，且star2已经显示完毕，则播放动画
				dialog.playReleaseAnimation();
				break;
			}
			if (dialog.starLevel == 3 && dialog.star3Shown) {// 如果star有三颗，且star3已经显示完毕，则播放动画
				dialog.playReleaseAnimation();
				break;
			}
			break;
		}
	}
}
