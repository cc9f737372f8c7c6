/*
 * Dialog button handler that quits the app: it dismisses the dialog, finishes the activity, then
 * terminates the process with status 1.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	ExitAppListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
		System.exit(1);		
    }
}
