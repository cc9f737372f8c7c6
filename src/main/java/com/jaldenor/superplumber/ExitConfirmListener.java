/*
 * Handles the confirm button of a dialog shown over GameActivity: it closes the dialog, clears the
 * app's dialogState, opens MenuActivity and finishes the game screen.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;
import android.content.Intent;

class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {
	final GameActivity activity;

	ExitConfirmListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		activity.app.dialogState = 0;
		Intent intent = new Intent(activity, MenuActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
