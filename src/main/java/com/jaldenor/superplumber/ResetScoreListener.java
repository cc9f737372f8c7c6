/*
 * Dialog button handler that dismisses the dialog and sets the Xmas game app's dialogState back to
 * 0.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;

class ResetScoreListener implements DialogInterface.OnClickListener {
	final GameActivityXmas activity;
	
	ResetScoreListener(GameActivityXmas activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.app.dialogState = 0;
    }	
}
