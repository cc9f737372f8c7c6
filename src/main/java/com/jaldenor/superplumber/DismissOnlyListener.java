/*
 * Dialog button handler that just dismisses its own dialog, whichever button was pressed.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	DismissOnlyListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();	
    }
}
