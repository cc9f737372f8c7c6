/*
 * Confirming the dialog closes it, resets the app's dialogState to 0, opens MenuActivity and
 * finishes the game activity so that it leaves the back stack.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;
import android.content.Intent;

class XmasExitToMenuListener implements DialogInterface.OnClickListener {
	final GameActivityXmas activity;
	
	XmasExitToMenuListener(GameActivityXmas activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.app.dialogState = 0;
		Intent mainMenu = new Intent(activity, MenuActivity.class);
		activity.startActivity(mainMenu);
    	activity.finish();
    }	
}
