/*
 * Dismisses a dialog over GameActivity and resets the app's dialogState to 0, leaving the game
 * screen open, unlike ExitConfirmListener.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;

class ResetDismissListener implements android.content.DialogInterface.OnClickListener {
	final GameActivity activity;

	ResetDismissListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.app.dialogState = 0;
	}
}
