/*
 * Dialog button handler that dismisses the dialog and sets the shared app's dialogState back to 0.
 */
package com.jaldenor.superplumber;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final GameActivityScene3 scene;


    DismissClickListener(GameActivityScene3 scene) {

        this.scene = scene;

    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

		// Reset only after dismissing, so later code sees state 0.
		this.scene.app.dialogState = 0;

	}
		



}
