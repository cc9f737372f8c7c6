/*
 * Each run sends the next star number to the dialog's handler and advances tickCount while the
 * dialog is active. Once tickCount passes starLevel, it cancels pending runs instead.
 */
package com.jaldenor.superplumber;

import android.os.Message;

class ResultDialogScene6Ticker implements Runnable{

	final ResultDialogScene6 dialog;

	ResultDialogScene6Ticker(ResultDialogScene6 resultDialog) {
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
