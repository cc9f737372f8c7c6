/*
 * Star-reveal tick for the result dialog: while active with tickCount at most starLevel, it sends
 * tickCount as a what-1 message and advances it. Beyond starLevel, it removes pending ticks.
 */
package com.jaldenor.superplumber;

import android.os.Message;

class ResultDialogTicker implements Runnable{

	final ResultDialog dialog;

	ResultDialogTicker(ResultDialog resultDialog) {
		this.dialog =  resultDialog;
	}

	public void run() {
		Message msg = dialog.handler.obtainMessage();
		msg.arg1 = dialog.tickCount;// 向Handler中传入当前星数
		msg.what = 1;
		if (dialog.tickCount > dialog.starLevel) {
			// 显示完毕之后移除展示的Runnable任务
			dialog.handler.removeCallbacks(dialog.tickRunnable);
		} else {
			if (dialog.active) {
				msg.sendToTarget();
				dialog.tickCount++;
			}
		}
	}

}
