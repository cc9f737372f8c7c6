/*
 * Click handler that cancels the dialog it was built with, and does nothing if that dialog is null
 * or no longer showing.
 */
package com.jaldenor.superplumber;

import android.app.Dialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {

	final GameMenuDialogClickListener parent; 
	private final Dialog dialog;
	DialogCancelListener(GameMenuDialogClickListener gameMenuDialogClickListener, Dialog menu) {
		this.parent=gameMenuDialogClickListener;
		this.dialog = menu;
	}


	@Override
	public void onClick(View v) {
	
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
		
	}

}
